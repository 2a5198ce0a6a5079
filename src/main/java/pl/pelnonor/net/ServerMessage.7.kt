package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Messages sent by the server; these ones are about entities: movement, removal and health.
@Serializable
sealed interface ServerMessage {
    /**
     * Each SerialName is the type discriminator sent on the wire; renaming one breaks decoding on
     * the other side.
     */
    @Serializable @SerialName("moved")
    data class EntityMoved(val id: Int, val x: Int, val y: Int) : ServerMessage

    @Serializable @SerialName("removed")
    data class EntityRemoved(val id: Int) : ServerMessage

    @Serializable @SerialName("health")
    data class EntityHealth(val id: Int, val hp: Int, val maxHp: Int) : ServerMessage

}
