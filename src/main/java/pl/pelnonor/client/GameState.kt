/*
 * Mirrors server state on the client and keeps the client's own visual timers. process drains the
 * network inbox and applies each message to the maps and lists below. Deadlines from the server
 * (boosts, skull, loot lock, chat bubbles) are stored as absolute System.currentTimeMillis()
 * values. Animation objects keep float-second clocks instead. Damage display is deferred: a Damage
 * message attaches a closure to an unlanded Strike, and updateStrikes runs it once that strike's
 * clock reaches its impact time.
 */
package pl.pelnonor.client

import com.badlogic.gdx.graphics.Color
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.sign
import pl.pelnonor.Palette
import pl.pelnonor.model.BoostType
import pl.pelnonor.model.ToolKind
import pl.pelnonor.net.AttackStyle
import pl.pelnonor.net.EntityInfo
import pl.pelnonor.net.ItemView
import pl.pelnonor.net.LootView
import pl.pelnonor.net.NetworkClient
import pl.pelnonor.net.NodeView
import pl.pelnonor.net.PremiumView
import pl.pelnonor.net.QuestView
import pl.pelnonor.net.RecipeView
import pl.pelnonor.net.ServerMessage
import pl.pelnonor.net.StationView
import pl.pelnonor.net.StatsView
import pl.pelnonor.world.Direction
import pl.pelnonor.world.GridMover

/**
 * Everything the client knows about the world, fed by [ServerMessage]s.
 * The server is authoritative; this is a read-mostly mirror plus client-side
 * visual state (movement interpolation, floating damage numbers).
 */
class GameState {
    var ownedCosmetics: Set<String> = emptySet()

    var premium: PremiumView? = null

    /** When the last premium update arrived. */
    var premiumAt = 0L

    /**
     * Keyed by entity id; LinkedHashMap keeps spawn order when iterating.
     */
    val entities = LinkedHashMap<Int, Entity>()
    val loot = LinkedHashMap<Int, Loot>()
    val nodes = LinkedHashMap<Int, NodeView>()
    var stations: List<StationView> = emptyList()
    var recipes: List<RecipeView> = emptyList()
    /**
     * Rebuilt from each Stats message as absolute expiry millis. boostAmounts is only overwritten,
     * never cleared, so a type's last amount stays after its entry leaves boostsUntil.
     */
    val boostsUntil = mutableMapOf<BoostType, Long>()
    val boostAmounts = mutableMapOf<BoostType, Int>()
    var depot: List<ItemView>? = null

    /** Timed action in progress, null otherwise. */
    var action: String? = null
    var actionStart = 0L
    /**
     * Starts at 1, and Action messages coerce it to at least 1 ms, so it is never zero when used
     * as a divisor for progress.
     */
    var actionDuration = 1L

    /**
     * Stays -1 until a Welcome arrives; Error handling uses a negative value to mean not yet
     * logged in.
     */
    var myId = -1
    var stats: StatsView? = null
    var quests: List<QuestView> = emptyList()
    var inventory: List<ItemView> = emptyList()
    var equipment: Map<String, ItemView> = emptyMap()
    var targetId: Int? = null

    var dialog: ServerMessage.NpcDialog? = null
    var shop: ServerMessage.Shop? = null
    /**
     * Capped at 50 lines by addLog, which drops the oldest first.
     */
    val log = ArrayDeque<LogLine>()
    var loginError: String? = null

    /** Latest status line. */
    var lastNotice: LogLine? = null
    var lastNoticeAt = 0L

    /** Floating numbers. Follow their entity by id, so they stick while it moves. */
    val popups = mutableListOf<Popup>()

    /** Burst effects played when a hit lands. */
    val effects = mutableListOf<Effect>()

    /** Strike animations. */
    val strikes = mutableListOf<Strike>()

    /** Level-up effects. */
    val levelFx = mutableListOf<LevelFx>()

    var mapId = ""
    var mapFile = ""
    var mapName = ""
    /**
     * Reset only when a Welcome names a different mapId, so a re-sent Welcome for the same map
     * keeps the timer running.
     */
    var mapSince = 0L

    /** Current chat bubble above each entity's head. */
    val bubbles = mutableMapOf<Int, Bubble>()

    var trade: ServerMessage.TradeWindow? = null

    /** Pending invites, oldest first. */
    val tradeInvites = ArrayDeque<ServerMessage.TradeInvite>()

    /** Server notices waiting to be shown. */
    val notices = ArrayDeque<ServerMessage.Notice>()

    /** Loot container currently open. */
    var lootOpen: ServerMessage.LootOpen? = null

    /** When our own skull ends; 0 = none. */
    var skullUntil = 0L

    /**
     * Null before the first Welcome, or while our own id is missing from entities.
     */
    val me: Entity? get() = entities[myId]

    /**
     * Handles every queued message in one call and stops when poll returns null, so a burst of
     * messages is applied within a single frame.
     */
    fun process(net: NetworkClient) {
        while (true) {
            val m = net.inbox.poll() ?: break
            when (m) {
                is ServerMessage.Welcome -> {
                    myId = m.yourId
                    // New map → restart the map timer.
                    if (m.mapId != mapId) mapSince = System.currentTimeMillis()
                    mapId = m.mapId; mapFile = m.mapFile; mapName = m.mapName
                    // A Welcome is a full snapshot: target, bubbles, strikes, popups, entities,
                    // loot and nodes are replaced, while effects and levelFx are left as they are.
                    targetId = null
                    bubbles.clear()
                    strikes.clear(); popups.clear()
                    entities.clear(); m.entities.forEach { entities[it.id] = Entity(it) }
                    loot.clear(); m.loot.forEach { addLoot(it) }
                    nodes.clear(); m.nodes.forEach { nodes[it.id] = it }
                    stations = m.stations
                }
                is ServerMessage.NodeChanged -> nodes[m.id]?.let {
                    nodes[m.id] = it.copy(available = m.available)
                }
                is ServerMessage.Recipes -> recipes = m.recipes
                is ServerMessage.Depot -> depot = m.items
                is ServerMessage.Action -> {
                    action = m.label
                    actionStart = System.currentTimeMillis()
                    actionDuration = m.durationMs.coerceAtLeast(1L)
                }
                is ServerMessage.LootSpawned -> addLoot(m.loot)
                is ServerMessage.LootRemoved -> loot.remove(m.id)
                is ServerMessage.EntitySpawned -> entities[m.entity.id] = Entity(m.entity)
                is ServerMessage.EntitySpeed ->
                    entities[m.id]?.let { it.info = it.info.copy(stepMs = m.stepMs) }
                is ServerMessage.EntitySkull ->
                    entities[m.id]?.let { it.info = it.info.copy(skull = m.skull) }
                is ServerMessage.Notice -> notices.addLast(m)
                is ServerMessage.LootOpen ->
                    lootOpen = m.takeIf { it.items.isNotEmpty() || it.gold > 0 }
                is ServerMessage.TradeInvite ->
                    if (tradeInvites.none { it.fromId == m.fromId }) tradeInvites.addLast(m)

                is ServerMessage.TradeWindow -> {
                    trade = m
                    // Opening a trade window discards any pending invites from that partner.
                    tradeInvites.removeAll { it.fromId == m.partnerId }
                }

                is ServerMessage.TradeClosed -> {
                    trade = null
                    notice(m.text, Palette.gold)
                }

                is ServerMessage.EntityRemoved -> {
                    entities.remove(m.id)
                    bubbles.remove(m.id)
                    // The target is cleared if the targeted entity disappears, so targetId never
                    // points at a removed id.
                    if (targetId == m.id) targetId = null
                }
                is ServerMessage.EntityMoved ->
                    entities[m.id]?.let {
                        // info takes the new tile at once, while the mover animates toward it.
                        it.info = it.info.copy(x = m.x, y = m.y)
                        it.mover.moveTo(m.x, m.y)
                    }
                is ServerMessage.PositionCorrection -> me?.mover?.snapTo(m.x, m.y)
                is ServerMessage.AppearanceChanged ->
                    entities[m.id]?.let {
                        it.info = it.info.copy(appearance = m.appearance)
                    }
                is ServerMessage.OwnedCosmetics -> ownedCosmetics = m.owned
                is ServerMessage.Premium -> {
                    premium = m.view; premiumAt = System.currentTimeMillis()
                }
                is ServerMessage.EntityHealth ->
                    entities[m.id]?.let { it.info = it.info.copy(hp = m.hp, maxHp = m.maxHp) }

                is ServerMessage.Strike -> strike(m)

                is ServerMessage.Experience -> {
                    popups += Popup(myId, "+${m.amount} XP", XP_COLOR, ttl = 1.2f)
                }

                is ServerMessage.LevelUp -> {
                    levelFx += LevelFx(m.entityId)
                    // The level text appears 0.8 s after the level-up effect starts and lasts 2 s.
                    popups += Popup(
                        m.entityId, "Level ${m.level}!", Palette.gold,
                        ttl = 2f, delay = 0.8f
                    )
                }

                is ServerMessage.Damage -> {
                    // Damage waits for the strike to land.
                    val show = {
                        popups += Popup(
                            m.targetId,
                            "-${m.amount}",
                            if (m.targetId == myId) Palette.bad else Color.WHITE
                        )
                        effects += Effect(m.targetId)
                    }
                    // Damage attaches to the most recent unlanded strike on the same target.
                    // Example: a ranged strike with impact 0.16 s is at 0.05 s, so its popup waits
                    // until updateStrikes pushes its time to 0.16 or more. With no pending strike,
                    // the popup and effect show at once.
                    val pending = strikes.lastOrNull { it.targetId == m.targetId && !it.landed }
                    if (pending != null) pending.pending += show else show()
                }
                is ServerMessage.Stats -> {
                    stats = m.stats
                    // Cleared so boosts missing from this message count as expired; each
                    // remainingMs becomes an absolute deadline.
                    boostsUntil.clear()
                    m.stats.boosts.forEach {
                        boostsUntil[it.type] = System.currentTimeMillis() + it.remainingMs
                        boostAmounts[it.type] = it.amount
                    }
                    // A skullMs of zero or less means no skull.
                    skullUntil = if (m.stats.skullMs > 0)
                        System.currentTimeMillis() + m.stats.skullMs else 0L
                }
                is ServerMessage.Inventory -> {
                    inventory = m.items
                    equipment = m.equipment
                }
                is ServerMessage.QuestLog -> quests = m.quests
                is ServerMessage.NpcDialog -> dialog = m
                is ServerMessage.Shop -> shop = m
                is ServerMessage.Info -> notice(m.text, Palette.gold)
                is ServerMessage.Chat -> {
                    addLog(
                        (if (m.global) "[World] " else "") + "${m.from}: ${m.text}",
                        if (m.global) GLOBAL_COLOR else Palette.parchment, chat = true, global = m.global
                    )
                    // A bubble appears only if the sender is a known entity. It lasts 3000 ms plus
                    // 60 ms per character, so a 10-character message shows for 3600 ms.
                    m.fromId?.takeIf { it in entities }?.let {
                        bubbles[it] = Bubble(m.text,
                            System.currentTimeMillis() + BUBBLE_MS + m.text.length * BUBBLE_MS_PER_CHAR)
                    }
                }
                is ServerMessage.AccountInfo -> Unit
                is ServerMessage.CodeSent -> Unit
                is ServerMessage.Error -> {
                    // Errors before Welcome are also stored as loginError, for the login screen.
                    if (myId < 0) loginError = m.text
                    notice(m.text, Palette.bad)
                }
            }
        }
    }

    private fun strike(m: ServerMessage.Strike) {
        // A strike between unknown entities is dropped, and any Damage for it then shows
        // immediately.
        val a = entities[m.attackerId] ?: return
        val t = entities[m.targetId] ?: return
        val dx = t.mover.tileX - a.mover.tileX
        val dy = t.mover.tileY - a.mover.tileY

        // Face the target unless already mid-walk.
        if (!a.mover.isMoving && (dx != 0 || dy != 0)) {
            // Faces along the dominant axis, with ties going horizontal. Example: dx = 2, dy = -2
            // gives (1, 0).
            val fx = if (abs(dx) >= abs(dy)) dx.sign to 0 else 0 to dy.sign
            a.mover.face(Direction.entries.first { it.dx == fx.first && it.dy == fx.second })
        }
        val strike = if (m.style.ranged) {
            // Flight time grows with distance; damage lands on impact.
            val flight = (0.06f + 0.05f * hypot(dx.toFloat(), dy.toFloat())).coerceAtMost(0.3f)
            Strike(m.attackerId, m.targetId, m.style, duration = flight, impact = flight)
        } else Strike(m.attackerId, m.targetId, m.style,
            duration = MELEE_DURATION, impact = MELEE_IMPACT)
        strikes += strike
    }

    /**
     * Advances every strike by delta seconds. It runs pending closures once a strike has landed,
     * then drops finished strikes.
     */
    fun updateStrikes(delta: Float) {
        strikes.forEach {
            it.time += delta
            // This runs before the removal below, so a strike whose impact equals its duration
            // (every ranged strike) still fires its damage before being dropped.
            if (it.landed && it.pending.isNotEmpty()) {
                it.pending.forEach { show -> show() }
                it.pending.clear()
            }
        }
        strikes.removeAll { it.time >= it.duration }
    }

    private fun addLoot(v: LootView) {
        // lockedMs becomes an absolute unlock time measured from when the loot arrived.
        loot[v.id] = Loot(v, System.currentTimeMillis() + v.lockedMs)
    }

    /**
     * Ownerless loot and our own loot are never locked; loot owned by anyone else is locked until
     * freeAt passes.
     */
    fun lockedForMe(l: Loot): Boolean = l.view.ownerId != null &&
            l.view.ownerId != myId && System.currentTimeMillis() < l.freeAt

    private fun notice(text: String, color: Color) {
        // Must come before log.last(), so lastNotice is the line just added.
        addLog(text, color)
        lastNotice = log.last()
        lastNoticeAt = System.currentTimeMillis()
    }

    fun addLog(text: String, color: Color, chat: Boolean = false, global: Boolean = false) {
        log.addLast(LogLine(text, color, chat, global))
        while (log.size > 50) log.removeFirst()
    }

    /**
     * Returns -1 when no usable item matches the prefix; the index refers to the current inventory
     * list.
     */
    fun potionIndex(prefix: String): Int =
        inventory.indexOfFirst { it.id.startsWith(prefix) && it.canUse }

    /**
     * Counts all matching stacks, usable or not.
     */
    fun potionCount(prefix: String): Int =
        inventory.filter { it.id.startsWith(prefix) }.sumOf { it.count }

    fun countOf(id: String): Int = inventory.filter { it.id == id }.sumOf { it.count }

    /**
     * Highest level among tools of this kind, or 0 if none is carried.
     */
    fun toolLevel(kind: ToolKind): Int =
        inventory.filter { it.tool == kind }.maxOfOrNull { it.toolLevel } ?: 0

    /**
     * Checks only for a node or station on the tile; a node's availability is not considered.
     */
    fun objectAt(x: Int, y: Int): Boolean =
        nodes.values.any { it.x == x && it.y == y } ||
            stations.any { it.x == x && it.y == y }

    /**
     * The mover starts on the entity's spawn tile.
     */
    class Entity(var info: EntityInfo, val mover: GridMover = GridMover(info.x, info.y)) {
        /** Drives the walking animation phase. */
        var animTime = 0f

        /** Seconds since the last step started (idle while > WALK_GRACE). */
        var idle = 1f

        /**
         * Stays true for WALK_GRACE seconds after a step ends, so back-to-back steps read as one
         * continuous walk.
         */
        val walking: Boolean get() = mover.isMoving || idle < WALK_GRACE
    }

    class Loot(val view: LootView, val freeAt: Long)

    class Bubble(val text: String, val until: Long)

    class LogLine(val text: String, val color: Color, val chat: Boolean,
                  val global: Boolean = false)

    /** A burst played on the target when a hit lands. */
    class Effect(val entityId: Int, var time: Float = 0f)

    /** An attack animation; damage is held until impact. */
    class Strike(
        val attackerId: Int, val targetId: Int, val style: AttackStyle,
        /** When the damage lands. */
        val impact: Float,
        /** Total animation length. */
        val duration: Float
    ) {
        var time = 0f
        /**
         * Flips to true once time reaches impact and stays true afterwards.
         */
        val landed: Boolean get() = time >= impact

        /** Damage/effects to apply once the strike lands. */
        val pending = mutableListOf<() -> Unit>()
    }

    class LevelFx(val entityId: Int, var time: Float = 0f)

    /** Floating text above an entity. Stays attached while the entity moves. */
    class Popup(
        val entityId: Int,
        val text: String,
        val color: Color,
        var ttl: Float = 1f,
        var delay: Float = 0f
    ) {
        /**
         * Keeps the starting ttl, since ttl itself is mutable.
         */
        val life = ttl
    }

    companion object {
        /** Idle time after a step that still counts as walking. */
        const val WALK_GRACE = 0.12f

        /**
         * Melee damage lands 0.10 s into a 0.24 s swing.
         */
        const val MELEE_DURATION = 0.24f
        const val MELEE_IMPACT = 0.10f

        val XP_COLOR = Color.valueOf("C9B0F0")
        val GLOBAL_COLOR = Color.valueOf("3060A8")

        /**
         * Base lifetime of a chat bubble; BUBBLE_MS_PER_CHAR is added for each character of text.
         */
        const val BUBBLE_MS = 3000L
        const val BUBBLE_MS_PER_CHAR = 60L
    }
}
