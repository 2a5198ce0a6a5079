package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    @Serializable @SerialName("trade_closed")
    /** A trade was closed, with a message text. */
    data class TradeClosed(val text: String) : ServerMessage

    @Serializable @SerialName("node")
    /** A node changed availability. */
    data class NodeChanged(val id: Int, val available: Boolean) : ServerMessage

    @Serializable @SerialName("depot")
    /** The depot contents. */
    data class Depot(val items: List<ItemView>) : ServerMessage

}
