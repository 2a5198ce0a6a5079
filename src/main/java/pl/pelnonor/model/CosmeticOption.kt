/*
 * Describes one cosmetic option as a serializable data record; only id and name are required, and
 * every other property falls back to a default.
 */
package pl.pelnonor.model

import kotlinx.serialization.Serializable

/**
 * Keys missing from decoded input take these defaults: null strings, false flags, zero price and
 * an empty fits list.
 */
@Serializable
data class CosmeticOption(
    val id: String,
    val name: String,
    val color: String? = null,
    val torso: String? = null,
    val chest: String? = null,
    val main: String? = null,
    val trim: String? = null,
    val premium: Boolean = false,
    val price: Int = 0,
    val npc: Boolean = false,
    val robe: Boolean = false,
    val hidesHair: Boolean = false,
    val effect: String? = null,
    val shape: String? = null,
    val fits: List<String> = emptyList(),
)
