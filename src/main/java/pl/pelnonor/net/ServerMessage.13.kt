package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {
    /**
     * Each SerialName is this message's type tag on the wire; renaming it breaks decoding.
     */
    @Serializable
    @SerialName("loot_open")
    data class LootOpen(
        val lootId: Int,
        val items: List<ItemView>,
        val gold: Int,
    ) : ServerMessage

    @Serializable
    @SerialName("notice")
    data class Notice(val title: String, val text: String) : ServerMessage
}
