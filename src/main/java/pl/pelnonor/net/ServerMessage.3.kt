package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    // State of an open trade: both sides' offered items and gold, and whether each side has accepted.
    @Serializable @SerialName("trade") data class TradeWindow(
        val partnerId: Int,
        val partnerName: String,
        val mine: List<ItemView>,
        val theirs: List<ItemView>,
        val myGold: Int,
        val theirGold: Int,
        val iAccepted: Boolean,
        val theyAccepted: Boolean,
    ) : ServerMessage

}
