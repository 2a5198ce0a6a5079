package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.Appearance

/** Wszystko, co serwer może wysłać klientowi. */
@Serializable
sealed interface ServerMessage {

    // --- WYGLĄD / KOSMETYKI ---
    @Serializable @SerialName("appearance")
    data class AppearanceChanged(val id: Int, val appearance: Appearance) : ServerMessage
    /**
     * The "cosmetics" name is the wire type tag, so changing it breaks clients; renaming the class
     * does not.
     */
    @Serializable @SerialName("cosmetics")
    data class OwnedCosmetics(val owned: Set<String>) : ServerMessage

    // --- PREMIUM ---
    @Serializable @SerialName("premium")
    data class Premium(val view: PremiumView) : ServerMessage
}
