package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Nested message types of the sealed ClientMessage interface,
// each a serializable data class with its wire name.
@Serializable
sealed interface ClientMessage {

    /**
     * A message without count decodes with count set to Int.MAX_VALUE.
     */
    @Serializable
    @SerialName("withdraw")
    data class Withdraw(val depotIndex: Int, val count: Int = Int.MAX_VALUE) : ClientMessage

    /**
     * A message without index decodes with index null.
     */
    @Serializable
    @SerialName("take_loot")
    data class TakeLoot(val lootId: Int, val index: Int? = null) : ClientMessage

    @Serializable
    @SerialName("upgrade")
    data class Upgrade(val inventoryIndex: Int) : ClientMessage
}
