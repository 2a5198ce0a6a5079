package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Wiadomości wysyłane przez klienta do serwera.
@Serializable
sealed interface ClientMessage {

    // Odpowiedź na zaproszenie do wymiany.
    @Serializable @SerialName("trade_reply")
    data class TradeReply(val fromId: Int, val accept: Boolean) : ClientMessage

    // Dodanie przedmiotu z plecaka (inventoryIndex) do mojej oferty. count: ile
    // sztuk; nie podane = wszystkie.
    @Serializable @SerialName("trade_offer")
    data class TradeOffer(val inventoryIndex: Int, val count: Int = Int.MAX_VALUE) : ClientMessage

    // Zdjęcie mojego przedmiotu z oferty.
    @Serializable @SerialName("trade_take_back")
    data class TradeTakeBack(val offerIndex: Int) : ClientMessage

}
