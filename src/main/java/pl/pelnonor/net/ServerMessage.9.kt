package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each subclass's SerialName is its encoded type tag, independent of the Kotlin class name.
 */
@Serializable
sealed interface ServerMessage {

    @Serializable @SerialName("experience")
    data class Experience(val amount: Int) : ServerMessage

    @Serializable @SerialName("level_up")
    data class LevelUp(val entityId: Int, val level: Int) : ServerMessage

    @Serializable @SerialName("damage")
    data class Damage(val targetId: Int, val amount: Int) : ServerMessage

}
