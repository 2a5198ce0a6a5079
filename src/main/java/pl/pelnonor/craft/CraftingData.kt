/*
 * Decodes resource types and recipes from JSON, skipping unknown keys, and builds lookup maps
 * keyed by id once, when the object is constructed.
 */
package pl.pelnonor.craft

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class CraftingData(
    val resources: List<ResourceType>,
    val recipes: List<Recipe>,
) {
    /**
     * When ids repeat, associateBy keeps the last entry.
     */
    val resourceById: Map<String, ResourceType> = resources.associateBy { it.id }
    val recipeById: Map<String, Recipe> = recipes.associateBy { it.id }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(text: String): CraftingData = json.decodeFromString(serializer(), text)
    }
}
