package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ClientMessage {

    /** Talk to an NPC by id. */
    @Serializable
    @SerialName("talk")
    data class Talk(val npcId: Int) : ClientMessage

    /** Accept a quest by id. */
    @Serializable
    @SerialName("accept_quest")
    data class AcceptQuest(val questId: String) : ClientMessage

    /** Turn in a quest by id. */
    @Serializable
    @SerialName("turn_in_quest")
    data class TurnInQuest(val questId: String) : ClientMessage

    /** Equip an item from the player's inventory at index. */
    @Serializable
    @SerialName("equip")
    data class Equip(val inventoryIndex: Int) : ClientMessage
}
