/*
 * Serializable data record pairing an item string and a name with an integer count.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable

@Serializable
data class IngredientView(val item: String, val name: String, val count: Int)
