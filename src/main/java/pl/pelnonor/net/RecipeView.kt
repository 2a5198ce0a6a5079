/*
 * Serializable record of one recipe: the skill and level it needs, its station, the item and count
 * it produces, and its ingredients.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.craft.StationType
import pl.pelnonor.model.Skill
import pl.pelnonor.model.ToolKind

/**
 * When decoding, known and tool may be absent; they then read true and null.
 */
@Serializable
data class RecipeView(
    val id: String,
    val skill: Skill,
    val level: Int,
    val station: StationType,
    val result: ItemView,
    val count: Int,
    val ingredients: List<IngredientView>,
    val known: Boolean = true,
    val tool: ToolKind? = null,
)
