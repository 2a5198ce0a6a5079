package pl.pelnonor.craft

import kotlinx.serialization.Serializable
import pl.pelnonor.model.Skill

/**
 * Id derives from result, so two recipes producing the same item would share one id.
 */
@Serializable
data class Recipe(
    val result: String,
    val count: Int = 1,
    val skill: Skill,
    val level: Int,
    val station: StationType,
    val ingredients: List<Ingredient>,
    val xp: Int,
    val learn: Boolean = false
) {
    /** Recipe ID is the same as its result. */
    val id: String get() = result
}
