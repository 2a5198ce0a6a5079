package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.model.Gender

@Serializable
sealed interface ClientMessage {
    /** Resume a session with a previously issued token. */
    @Serializable @SerialName("resume")
    data class Resume(val token: String) : ClientMessage

    /** Sign out of the current session. */
    @Serializable @SerialName("sign_out")
    data object SignOut : ClientMessage

    /** Create a new character in a world. */
    @Serializable @SerialName("create_character")
    data class CreateCharacter(
        val world: String,
        val name: String,
        val characterClass: CharacterClass,
        val gender: Gender = Gender.MALE,
    ) : ClientMessage

}
