package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.Appearance

/** Wszystko, co serwer może wysłać klientowi. */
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

    // State of an open trade: both sides' offered items and gold, and whether each side has accepted.
    @Serializable @SerialName("trade") data class TradeWindow(
        val partnerId: Int,
        val partnerName: String,
        val mine: List<ItemView>,
        val theirs: List<ItemView>,
        val myGold: Int,
        val theirGold: Int,
        val iAccepted: Boolean,
        val theyAccepted: Boolean,
    ) : ServerMessage

    /** Another player asks to trade. */
    @Serializable @SerialName("trade_invite")
    data class TradeInvite(val fromId: Int) : ServerMessage

    @Serializable @SerialName("trade_closed")
    /** A trade was closed, with a message text. */
    data class TradeClosed(val text: String) : ServerMessage

    @Serializable @SerialName("node")
    /** A node changed availability. */
    data class NodeChanged(val id: Int, val available: Boolean) : ServerMessage

    @Serializable @SerialName("depot")
    /** The depot contents. */
    data class Depot(val items: List<ItemView>) : ServerMessage

    /**
     * SerialName strings are the wire type tags; a missing durationMs decodes as 0.
     */
    @Serializable @SerialName("action")
    data class Action(val label: String?, val durationMs: Long = 0) : ServerMessage
    @Serializable @SerialName("recipes")
    data class Recipes(val recipes: List<RecipeView>) : ServerMessage
    @Serializable @SerialName("spawned")
    data class EntitySpawned(val entity: EntityInfo) : ServerMessage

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

    // Messages sent by the server; these ones are about entities: movement, removal and health.
    /**
     * Each SerialName is the type discriminator sent on the wire; renaming one breaks decoding on
     * the other side.
     */
    @Serializable @SerialName("moved")
    data class EntityMoved(val id: Int, val x: Int, val y: Int) : ServerMessage

    @Serializable @SerialName("removed")
    data class EntityRemoved(val id: Int) : ServerMessage

    @Serializable @SerialName("health")
    data class EntityHealth(val id: Int, val hp: Int, val maxHp: Int) : ServerMessage

    /** A new walking pace, in milliseconds per tile. */
    @Serializable @SerialName("speed")
    data class EntitySpeed(val id: Int, val stepMs: Int) : ServerMessage

    @Serializable @SerialName("skull")
    data class EntitySkull(val id: Int, val skull: Boolean) : ServerMessage

    /*
     * Each subclass's SerialName is its wire type tag, so renaming a class is harmless but changing a
     * tag breaks existing clients.
     */

    /** A piece of loot appeared in the world. */
    @Serializable @SerialName("loot")
    data class LootSpawned(val loot: LootView) : ServerMessage

    /** A piece of loot was removed. */
    @Serializable @SerialName("loot_removed")
    data class LootRemoved(val id: Int) : ServerMessage

    /** An attack by one entity on another, with its attack style. */
    @Serializable @SerialName("strike")
    data class Strike(
        val attackerId: Int,
        val targetId: Int,
        val style: AttackStyle,
    ) : ServerMessage

    /*
     * Each subclass's SerialName is its encoded type tag, independent of the Kotlin class name.
     */

    @Serializable @SerialName("experience")
    data class Experience(val amount: Int) : ServerMessage

    @Serializable @SerialName("level_up")
    data class LevelUp(val entityId: Int, val level: Int) : ServerMessage

    @Serializable @SerialName("damage")
    data class Damage(val targetId: Int, val amount: Int) : ServerMessage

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

    @Serializable @SerialName("quest_log")
    data class QuestLog(val quests: List<QuestView>) : ServerMessage

    @Serializable @SerialName("npc_dialog")
    data class NpcDialog(
        val npcId: Int,
        val npcName: String,
        val greeting: String,
        val offers: List<QuestView>,
        val turnIns: List<QuestView>,
        val shop: Boolean = false
    ) : ServerMessage

    /**
     * Type tag written on the wire; changing it breaks decoding by existing peers.
     */
    @Serializable @SerialName("shop")
    data class Shop(
        val npcId: Int,
        val npcName: String,
        val offers: List<ShopOffer>,
        val sellPrices: List<Int?>,
    ) : ServerMessage

    @Serializable @SerialName("info")
    data class Info(val text: String) : ServerMessage

    /**
     * Each SerialName is this message's type tag on the wire; renaming it breaks decoding.
     */
    @Serializable
    @SerialName("loot_open")
    data class LootOpen(
        val lootId: Int,
        val items: List<ItemView>,
        val gold: Int,
    ) : ServerMessage

    @Serializable
    @SerialName("notice")
    data class Notice(val title: String, val text: String) : ServerMessage

    /**
     * The "chat" serial name selects this subtype on decode, so renaming it breaks peers.
     */
    @Serializable
    @SerialName("chat")
    data class Chat(
        val from: String,
        val text: String,
        val fromId: Int? = null,
        val global: Boolean = false,
    ) : ServerMessage

    @Serializable
    @SerialName("error")
    data class Error(val text: String) : ServerMessage

    /*
     * Sealed, so kotlinx.serialization picks the subclass from the type discriminator, matched against
     * each SerialName.
     */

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
