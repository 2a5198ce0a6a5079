package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each subclass's SerialName is its wire type tag, so renaming a class is harmless but changing a
 * tag breaks existing clients.
 */
@Serializable
sealed interface ServerMessage {

    /** A piece of loot appeared in the world. */
    @Serializable @SerialName("loot")
    data class LootSpawned(val loot: LootView) : ServerMessage

    /** A piece of loot was removed. */
    @Serializable @SerialName("loot_removed")
    data class LootRemoved(val id: Int) : ServerMessage

    /** An attack by one entity on another, with its attack style. */
    @Serializable @SerialName("strike")
    data class Strike(
        val attackerId: Int,
        val targetId: Int,
        val style: AttackStyle,
    ) : ServerMessage
}
