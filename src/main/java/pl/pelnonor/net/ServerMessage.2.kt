package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {
    /** Tells a client who they are + the visible world. */
    @Serializable @SerialName("welcome")
    data class Welcome(
        val yourId: Int,
        val entities: List<EntityInfo>,
        val loot: List<LootView> = emptyList(),
        val nodes: List<NodeView> = emptyList(),
        val stations: List<StationView> = emptyList(),
        val mapId: String = "start",          // który obszar z mapowi
        val mapFile: String = "maps/start.txt", // plik, który klient ma wczytać
        val mapName: String = "",             // przyjazna nazwa
    ) : ServerMessage

}
