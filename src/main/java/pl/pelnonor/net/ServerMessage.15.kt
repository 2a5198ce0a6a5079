package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so kotlinx.serialization picks the subclass from the type discriminator, matched against
 * each SerialName.
 */
@Serializable
sealed interface ServerMessage {

    /**
     * A payload without token decodes with token as null.
     */
    @Serializable
    @SerialName("account")
    data class AccountInfo(
        val email: String,
        val worlds: List<WorldInfo>,
        val characters: List<CharacterInfo>,
        val token: String? = null,
    ) : ServerMessage

    @Serializable
    @SerialName("code_sent")
    data class CodeSent(
        val email: String,
        val text: String,
    ) : ServerMessage
}
