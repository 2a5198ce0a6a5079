package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    /**
     * The "chat" serial name selects this subtype on decode, so renaming it breaks peers.
     */
    @Serializable
    @SerialName("chat")
    data class Chat(
        val from: String,
        val text: String,
        val fromId: Int? = null,
        val global: Boolean = false,
    ) : ServerMessage

    @Serializable
    @SerialName("error")
    data class Error(val text: String) : ServerMessage

}
