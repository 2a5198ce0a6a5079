package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.Appearance

/**
 * Each subtype's SerialName is sent as its type discriminator, so renaming one breaks any client
 * still sending the old name. The data objects carry no other fields.
 */
@Serializable
sealed interface ClientMessage {

    /** Set the gold amount you're offering in the trade. */
    @Serializable
    @SerialName("trade_gold")
    data class TradeGold(val amount: Int) : ClientMessage

    /** Click Accept in the trade. */
    @Serializable
    @SerialName("trade_accept")
    data object TradeAccept : ClientMessage

    /** Set your PvP flag. */
    @Serializable
    @SerialName("set_pvp")
    data class SetPvp(val on: Boolean) : ClientMessage

    /** Cancel your trade. */
    @Serializable
    @SerialName("trade_cancel")
    data object TradeCancel : ClientMessage

    /** Change your character's appearance. */
    @Serializable
    @SerialName("set_appearance")
    data class SetAppearance(val appearance: Appearance) : ClientMessage
}
