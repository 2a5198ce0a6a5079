// A stand-in for the game's server, not part of the product: the real server is not in this
// project. It serves just enough (login, the start map, walking, fighting wolves, chat) for the
// client to be run here, and computes its answers with the project's own rules code.
package pl.pelnonor.stubs

import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.model.Cosmetics
import pl.pelnonor.model.Movement
import pl.pelnonor.model.Player
import pl.pelnonor.net.AttackStyle
import pl.pelnonor.net.ClientMessage
import pl.pelnonor.net.EntityInfo
import pl.pelnonor.net.EntityKind
import pl.pelnonor.net.LootView
import pl.pelnonor.net.Protocol
import pl.pelnonor.net.ServerMessage
import pl.pelnonor.net.StatsView
import pl.pelnonor.world.TileMap

/** Start: `java -cp target/rpg.jar pl.pelnonor.stubs.GameServerKt [port]`. */
fun main(args: Array<String>) {
    startGameServer(args.getOrNull(0)?.toInt() ?: 8080, wait = true)
}

/** Listens on localhost at ws://localhost:[port]/game. */
fun startGameServer(port: Int, wait: Boolean = false): EmbeddedServer<*, *> {
    val world = StandInWorld()
    return embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(WebSockets)
        launch {
            while (isActive) {
                delay(100)
                world.tick(System.currentTimeMillis())
            }
        }
        routing {
            webSocket("/game") {
                val client = StandInWorld.Client(Channel(Channel.UNLIMITED))
                val writer = launch { for (m in client.out) send(Frame.Text(Protocol.encode(m))) }
                try {
                    for (frame in incoming) {
                        if (frame is Frame.Text) world.handle(client, Protocol.decodeClient(frame.readText()))
                    }
                } finally {
                    world.leave(client)
                    writer.cancel()
                }
            }
        }
    }.start(wait = wait)
}

/** The whole state of the stand-in; every call runs under one lock. */
private class StandInWorld {
    class Client(val out: Channel<ServerMessage>) {
        var id = 0
        var player: Player? = null
        var targetId: Int? = null
        var nextStrikeAt = 0L
    }

    class Creature(val id: Int, val homeX: Int, val homeY: Int) {
        var x = homeX
        var y = homeY
        var hp = WOLF_HP
        var respawnAt = 0L
        val alive get() = hp > 0
        fun info() = EntityInfo(id, EntityKind.MONSTER, "Wolf", x, y, hp, WOLF_HP, "wolf")
    }

    private val map = TileMap.parse(resource("/maps/start.txt"))
    private val cosmetics = Cosmetics.fromJson(resource("/data/appearance.json"))
    /** Clients that have logged in. */
    private val online = mutableListOf<Client>()
    private var nextId = 1
    private val creatures = mutableListOf<Creature>()
    private val loot = mutableMapOf<Int, LootView>()
    private val lootGoneAt = mutableMapOf<Int, Long>()

    init {
        // Three wolves near the spawn, each on a free walkable tile.
        for ((dx, dy) in listOf(4 to 2, -4 to 3, 3 to -4)) {
            val (x, y) = nearestFree(map.spawnX + dx, map.spawnY + dy)
            creatures += Creature(nextId++, x, y)
        }
    }

    private fun resource(path: String) = StandInWorld::class.java.getResource(path)!!.readText()

    private fun broadcast(m: ServerMessage) = online.forEach { it.out.trySend(m) }

    private fun info(c: Client): EntityInfo {
        val p = c.player!!
        return EntityInfo(
            c.id, EntityKind.PLAYER, p.name, p.tileX, p.tileY, p.hp, p.stats.maxHp,
            p.characterClass.name.lowercase(), cosmetics.default(p.characterClass),
            Movement.stepMs(p.stats.speed), p.level,
        )
    }

    private fun stats(p: Player) = ServerMessage.Stats(
        StatsView(
            p.level, p.experience, p.expForLevel(p.level + 1), p.hp, p.stats.maxHp, p.mana,
            p.stats.maxMana, p.gold, p.stats.attack, p.stats.defense, p.stats.magic,
        )
    )

    private fun occupied(x: Int, y: Int) =
        online.any { it.player!!.tileX == x && it.player!!.tileY == y } ||
            creatures.any { it.alive && it.x == x && it.y == y }

    private fun free(x: Int, y: Int) = map.isWalkable(x, y) && !occupied(x, y)

    /** The free tile closest to (x, y), searched in growing squares. */
    private fun nearestFree(x: Int, y: Int): Pair<Int, Int> {
        for (r in 0..max(map.width, map.height)) {
            for (dy in -r..r) for (dx in -r..r) {
                if (max(abs(dx), abs(dy)) == r && free(x + dx, y + dy)) return x + dx to y + dy
            }
        }
        return x to y
    }

    @Synchronized
    fun handle(c: Client, m: ClientMessage) {
        if (m is ClientMessage.Login && c.player == null) return login(c, m)
        val p = c.player ?: return
        when (m) {
            is ClientMessage.Move -> {
                val nx = p.tileX + m.direction.dx
                val ny = p.tileY + m.direction.dy
                if (free(nx, ny)) {
                    p.tileX = nx; p.tileY = ny
                    broadcast(ServerMessage.EntityMoved(c.id, nx, ny))
                } else c.out.trySend(ServerMessage.PositionCorrection(p.tileX, p.tileY))
            }
            is ClientMessage.Attack -> c.targetId = m.targetId
            is ClientMessage.Chat -> broadcast(ServerMessage.Chat(p.name, m.text, c.id, m.global))
            else -> c.out.trySend(ServerMessage.Info("This stand-in server does not serve ${m::class.simpleName}."))
        }
    }

    private fun login(c: Client, m: ClientMessage.Login) {
        val refusal = when {
            m.name.isBlank() -> "Enter a character name."
            online.any { it.player!!.name == m.name } -> "${m.name} is already online."
            else -> null
        }
        if (refusal != null) {
            c.out.trySend(ServerMessage.Error(refusal))
            return
        }
        c.id = nextId++
        c.player = Player(m.name, m.characterClass, map.spawnX, map.spawnY)
        online += c
        val others = online.filter { it !== c }
        others.forEach { it.out.trySend(ServerMessage.EntitySpawned(info(c))) }
        c.out.trySend(
            ServerMessage.Welcome(
                c.id,
                online.map { info(it) } + creatures.filter { it.alive }.map { it.info() },
                loot = loot.values.toList(),
                mapId = "start",
                mapFile = "maps/start.txt",
                mapName = "Start Meadow",
            )
        )
        c.out.trySend(stats(c.player!!))
    }

    @Synchronized
    fun leave(c: Client) {
        online -= c
        c.out.close()
        if (c.player != null) broadcast(ServerMessage.EntityRemoved(c.id))
    }

    @Synchronized
    fun tick(now: Long) {
        for (c in online) {
            val target = creatures.firstOrNull { it.id == c.targetId && it.alive } ?: continue
            val p = c.player!!
            val reach = if (p.characterClass == CharacterClass.KNIGHT) 1 else 4
            if (now < c.nextStrikeAt || max(abs(target.x - p.tileX), abs(target.y - p.tileY)) > reach) continue
            c.nextStrikeAt = now + STRIKE_MS
            strike(c, p, target, now)
        }
        creatures.filter { !it.alive && now >= it.respawnAt }.forEach {
            val (x, y) = nearestFree(it.homeX, it.homeY)
            it.x = x; it.y = y; it.hp = WOLF_HP
            broadcast(ServerMessage.EntitySpawned(it.info()))
        }
        lootGoneAt.filterValues { now >= it }.keys.forEach {
            loot.remove(it); lootGoneAt.remove(it)
            broadcast(ServerMessage.LootRemoved(it))
        }
    }

    private fun strike(c: Client, p: Player, target: Creature, now: Long) {
        val (style, power) = when (p.characterClass) {
            CharacterClass.KNIGHT -> AttackStyle.MELEE to p.stats.attack
            CharacterClass.PALADIN -> AttackStyle.ARROW to p.stats.attack
            CharacterClass.SORCERER -> AttackStyle.FIRE to p.stats.magic
            CharacterClass.DRUID -> AttackStyle.NATURE to p.stats.magic
        }
        val amount = (power + Random.nextInt(power / 2 + 1)).coerceAtMost(target.hp)
        target.hp -= amount
        broadcast(ServerMessage.Strike(c.id, target.id, style))
        broadcast(ServerMessage.Damage(target.id, amount))
        broadcast(ServerMessage.EntityHealth(target.id, target.hp, WOLF_HP))
        if (target.alive) return
        target.respawnAt = now + RESPAWN_MS
        online.filter { it.targetId == target.id }.forEach { it.targetId = null }
        broadcast(ServerMessage.EntityRemoved(target.id))
        c.out.trySend(ServerMessage.Experience(WOLF_EXPERIENCE))
        val gained = p.gainExperience(WOLF_EXPERIENCE.toLong())
        for (level in p.level - gained + 1..p.level) broadcast(ServerMessage.LevelUp(c.id, level))
        c.out.trySend(stats(p))
        val drop = LootView(nextId++, target.x, target.y, emptyList(), Random.nextInt(5, 21), c.id, LOOT_LOCK_MS)
        loot[drop.id] = drop
        lootGoneAt[drop.id] = now + LOOT_STAYS_MS
        broadcast(ServerMessage.LootSpawned(drop))
    }

    companion object {
        const val WOLF_HP = 60
        const val WOLF_EXPERIENCE = 60
        const val STRIKE_MS = 1000L
        const val RESPAWN_MS = 10_000L
        const val LOOT_LOCK_MS = 5_000L
        const val LOOT_STAYS_MS = 60_000L
    }
}
