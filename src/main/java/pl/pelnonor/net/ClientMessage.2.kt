package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ClientMessage {

    /** Potwierdza adres e-mail kodem. */
    @Serializable
    @SerialName("confirm_email")
    data class ConfirmEmail(val email: String, val code: String) : ClientMessage

    /** Ponowna wysyłka kodu weryfikacyjnego. */
    @Serializable
    @SerialName("resend_code")
    data class ResendCode(val email: String) : ClientMessage

    /** Logowanie istniejącego konta. */
    @Serializable
    @SerialName("sign_in")
    data class SignIn(val email: String, val password: String) : ClientMessage
}
