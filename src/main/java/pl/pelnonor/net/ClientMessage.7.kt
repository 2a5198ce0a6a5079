package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName is the message's wire type tag, so renaming one breaks existing senders.
 */
@Serializable
sealed interface ClientMessage {

    @Serializable @SerialName("trade")
    data class Trade(val npcId: Int) : ClientMessage

    @Serializable @SerialName("buy")
    data class Buy(
        val npcId: Int, val itemId: String, val count: Int = 1,
    ) : ClientMessage

    @Serializable @SerialName("sell")
    data class Sell(
        val npcId: Int, val inventoryIndex: Int, val count: Int = 1,
    ) : ClientMessage
}
