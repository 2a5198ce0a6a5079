package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.world.Direction

/**
 * Each subclass's SerialName is its tag on the wire; renaming a class keeps the format, changing a
 * SerialName does not.
 */
@Serializable
sealed interface ClientMessage {
    /** Join a world with a character name. */
    @Serializable @SerialName("play")
    data class Play(val world: String, val name: String) : ClientMessage

    /** Move in a direction. */
    @Serializable @SerialName("move")
    data class Move(val direction: Direction) : ClientMessage

    /** Attack the target with the given id, which may be null. */
    @Serializable @SerialName("attack")
    data class Attack(val targetId: Int?) : ClientMessage

}
