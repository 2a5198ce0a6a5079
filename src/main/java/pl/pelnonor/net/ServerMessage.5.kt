package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {
    /**
     * SerialName strings are the wire type tags; a missing durationMs decodes as 0.
     */
    @Serializable @SerialName("action")
    data class Action(val label: String?, val durationMs: Long = 0) : ServerMessage
    @Serializable @SerialName("recipes")
    data class Recipes(val recipes: List<RecipeView>) : ServerMessage
    @Serializable @SerialName("spawned")
    data class EntitySpawned(val entity: EntityInfo) : ServerMessage
}
