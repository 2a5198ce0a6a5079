package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ClientMessage {

    /** Gather from the node [nodeId]. */
    @Serializable
    @SerialName("gather")
    data class Gather(val nodeId: Int) : ClientMessage

    /** Start a craft of the recipe [recipeId]. */
    @Serializable
    @SerialName("craft")
    data class Craft(val recipeId: String) : ClientMessage

    /** Open the depot. */
    @Serializable
    @SerialName("open_depot")
    data object OpenDepot : ClientMessage

    /** Deposit [count] of the stack at [inventoryIndex]; [count] defaults to Int.MAX_VALUE. */
    @Serializable
    @SerialName("deposit")
    data class Deposit(val inventoryIndex: Int, val count: Int = Int.MAX_VALUE) : ClientMessage
}
