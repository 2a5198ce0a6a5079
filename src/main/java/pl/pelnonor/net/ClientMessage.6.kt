package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.EquipmentSlot

/**
 * Each SerialName is the type tag sent on the wire; renaming one breaks clients that send it.
 */
@Serializable
sealed interface ClientMessage {

    @Serializable
    @SerialName("unequip")
    data class Unequip(val slot: EquipmentSlot) : ClientMessage

    @Serializable
    @SerialName("use_item")
    data class UseItem(val inventoryIndex: Int) : ClientMessage

    @Serializable
    @SerialName("drop_item")
    data class DropItem(val inventoryIndex: Int) : ClientMessage

    /**
     * Has no fields, so only its tag is sent.
     */
    @Serializable
    @SerialName("cast")
    data object CastSpell : ClientMessage
}
