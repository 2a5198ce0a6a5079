/*
 * Describes a character's look as an immutable value that kotlinx.serialization can encode and
 * decode.
 */
package pl.pelnonor.model

import kotlinx.serialization.Serializable

/**
 * Only skin, hair, hairColor and outfit must be given; hat, held, scheme and weaponSkin default to
 * null, beard to false and gender to MALE.
 */
@Serializable
data class Appearance(
    val skin: String,
    val hair: String,
    val hairColor: String,
    val outfit: String,
    val hat: String? = null,
    val beard: Boolean = false,
    val held: String? = null,
    val scheme: String? = null,
    val weaponSkin: String? = null,
    val gender: Gender = Gender.MALE
)
