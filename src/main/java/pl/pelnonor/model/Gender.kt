package pl.pelnonor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A character's gender. Kept to two fixed values rather than free-form text.
 */
@Serializable
enum class Gender(val displayName: String) {
    /**
     * The serial names are the stored values, so renaming them breaks saved data.
     */
    @SerialName("male") MALE("Male"),
    @SerialName("female") FEMALE("Female");
}
