package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.CharacterClass

/**
 * Communications between Client and Server.
 */
@Serializable
sealed interface ClientMessage {
    /**
     * "login" is the wire type tag, so renaming the class won't change the format, but editing
     * this string will.
     */
    @Serializable @SerialName("login")
    data class Login(val name: String, val characterClass: CharacterClass) : ClientMessage

    @Serializable @SerialName("register")
    data class Register(val email: String, val password: String) : ClientMessage

}
