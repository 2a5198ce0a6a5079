package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wiadomości od klienta do serwera.
 */
@Serializable
sealed interface ClientMessage {
    /**
     * Serial names are the type tags on the wire; renaming one stops messages with the old tag
     * decoding.
     */
    @Serializable @SerialName("abandon_quest")
    data class AbandonQuest(val questId: String) : ClientMessage
    /**
     * Chat without a "global" field decodes as local.
     */
    @Serializable @SerialName("chat")
    data class Chat(val text: String, val global: Boolean = false) : ClientMessage
    @Serializable @SerialName("trade_request")
    data class TradeRequest(val playerId: Int) : ClientMessage
}
