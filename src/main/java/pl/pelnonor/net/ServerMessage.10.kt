package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    // --- Ruch ---

    /** Autorytatywna pozycja gracza. */
    @Serializable @SerialName("position")
    data class PositionCorrection(val x: Int, val y: Int) : ServerMessage

    // --- GUI ---

    /** Statystyki gracza. */
    @Serializable @SerialName("stats")
    data class Stats(val stats: StatsView) : ServerMessage

    /** Ekwipunek i paperdoll. */
    @Serializable @SerialName("inventory")
    data class Inventory(
        val items: List<ItemView>,
        val equipment: Map<String, ItemView>, // slot → itemView; brak klucza = slot pusty
    ) : ServerMessage

}
