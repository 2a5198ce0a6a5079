/*
 * Serializable summary of one character: world, name, class and level.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.model.Appearance
import pl.pelnonor.model.CharacterClass

/**
 * Appearance defaults to null, so decoding accepts messages that omit it.
 */
@Serializable
data class CharacterInfo(
    val world: String,
    val name: String,
    val characterClass: CharacterClass,
    val level: Int,
    val appearance: Appearance? = null
)
