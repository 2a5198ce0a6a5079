/*
 * Serializable pairing of an item string with an integer count.
 */
package pl.pelnonor.craft

import kotlinx.serialization.Serializable

@Serializable
data class Ingredient(val item: String, val count: Int)
