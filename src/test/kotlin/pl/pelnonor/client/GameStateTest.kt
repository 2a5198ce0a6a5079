/*
 * Tests GameState by putting server messages straight into a NetworkClient's inbox and letting
 * process apply them, then checking the mirrored entities, log, windows and timers. connect is
 * never called here, and the client is disposed after each test.
 */
package pl.pelnonor.client

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import pl.pelnonor.Palette
import pl.pelnonor.model.Appearance
import pl.pelnonor.model.BoostType
import pl.pelnonor.net.AttackStyle
import pl.pelnonor.net.BoostView
import pl.pelnonor.net.EntityInfo
import pl.pelnonor.net.EntityKind
import pl.pelnonor.net.LootView
import pl.pelnonor.net.NetworkClient
import pl.pelnonor.net.NodeView
import pl.pelnonor.net.ServerMessage
import pl.pelnonor.net.StatsView
import pl.pelnonor.world.Direction

class GameStateTest {
    private val net = NetworkClient("ws://localhost:1/unused")
    private val state = GameState()

    @AfterTest
    fun close() = net.dispose()

    /**
     * Messages are applied in the order given, with no socket involved.
     */
    private fun feed(vararg messages: ServerMessage) {
        net.inbox.addAll(messages)
        state.process(net)
    }

    /**
     * A full-health knight player named E followed by its id.
     */
    private fun entity(id: Int, x: Int = 0, y: Int = 0) =
        EntityInfo(id, EntityKind.PLAYER, "E$id", x, y, 100, 100, "knight")

    /**
     * The first argument is the local player's id, so entity 1 becomes state.me.
     */
    private fun welcome(vararg entities: EntityInfo) = ServerMessage.Welcome(1, entities.toList())

    @Test
    fun `welcome builds the entities and me`() {
        // A target set before welcome is cleared by it, and the default map file is taken.
        state.targetId = 9
        feed(welcome(entity(1, x = 4, y = 5), entity(2)))
        assertEquals(setOf(1, 2), state.entities.keys)
        assertEquals(4, state.me!!.mover.tileX)
        assertEquals("maps/start.txt", state.mapFile)
        assertNull(state.targetId)
    }

    @Test
    fun `damage waits for the strike to land`() {
        // Entity 1 striking entity 2, which stands to its right, turns 1 to face right. The damage
        // that follows waits for the strike.
        feed(welcome(entity(1), entity(2, x = 1)), ServerMessage.Strike(1, 2, AttackStyle.MELEE), ServerMessage.Damage(2, 9))
        assertEquals(Direction.RIGHT, state.me!!.mover.facing)
        // Half the impact time shows nothing yet; another full impact time passes the hit, so the
        // -9 popup and the hit effect appear.
        state.updateStrikes(GameState.MELEE_IMPACT / 2)
        assertTrue(state.popups.isEmpty())
        state.updateStrikes(GameState.MELEE_IMPACT)
        assertEquals("-9", state.popups.single().text)
        assertEquals(2, state.effects.single().entityId)
        // After the whole melee duration the strike is gone.
        state.updateStrikes(GameState.MELEE_DURATION)
        assertTrue(state.strikes.isEmpty())
        // With no strike under way the damage shows at once.
        feed(ServerMessage.Damage(1, 4))
        // Damage to the local player, id 1, is coloured as bad.
        assertEquals(Palette.bad, state.popups.last().color)
    }

    @Test
    fun `an error before welcome is a login error`() {
        // Before welcome, an error is both the login error and the latest notice; after welcome it
        // no longer sets loginError.
        feed(ServerMessage.Error("Ala is already online."))
        assertEquals("Ala is already online.", state.loginError)
        assertEquals("Ala is already online.", state.lastNotice!!.text)
        state.loginError = null
        feed(welcome(entity(1)), ServerMessage.Error("No."))
        assertNull(state.loginError)
    }

    @Test
    fun `chat is logged and a known sender gets a bubble`() {
        // The chat from the known entity 1 gets a bubble. The global chat from id 42, which is not
        // among the entities, is only logged, with a World prefix and GLOBAL_COLOR.
        feed(welcome(entity(1)), ServerMessage.Chat("E1", "hi", fromId = 1), ServerMessage.Chat("Zed", "yo", 42, global = true))
        assertEquals(listOf("E1: hi", "[World] Zed: yo"), state.log.map { it.text })
        assertEquals(GameState.GLOBAL_COLOR, state.log.last().color)
        assertEquals(setOf(1), state.bubbles.keys)
        assertEquals("hi", state.bubbles.getValue(1).text)
    }

    @Test
    fun `trade invites are kept once until that partner's window opens`() {
        // Repeated invites from 5 are kept once. Opening a trade window with 5 removes its invite,
        // and TradeClosed clears trade.
        feed(ServerMessage.TradeInvite(5), ServerMessage.TradeInvite(5), ServerMessage.TradeInvite(6))
        assertEquals(listOf(5, 6), state.tradeInvites.map { it.fromId })
        feed(ServerMessage.TradeWindow(5, "E5", emptyList(), emptyList(), 0, 0, false, false))
        assertEquals(listOf(6), state.tradeInvites.map { it.fromId })
        feed(ServerMessage.TradeClosed("Trade cancelled."))
        assertNull(state.trade)
    }

    @Test
    fun `loot of another owner is locked for me until its time`() {
        // Loot owned by another player with time left is locked. The player's own loot and loot
        // with negative lockedMs are not.
        feed(
            welcome(entity(1)),
            ServerMessage.LootSpawned(LootView(10, 0, 0, emptyList(), 5, ownerId = 2, lockedMs = 60_000)),
            ServerMessage.LootSpawned(LootView(11, 0, 0, emptyList(), 5, ownerId = 1, lockedMs = 60_000)),
            ServerMessage.LootSpawned(LootView(12, 0, 0, emptyList(), 5, ownerId = 2, lockedMs = -1)),
        )
        assertEquals(listOf(true, false, false), state.loot.values.map { state.lockedForMe(it) })
        feed(ServerMessage.LootRemoved(10))
        assertEquals(setOf(11, 12), state.loot.keys)
    }

    @Test
    fun `a removed entity drops the target and its bubble`() {
        feed(welcome(entity(1), entity(2)), ServerMessage.Chat("E2", "grr", fromId = 2))
        state.targetId = 2
        feed(ServerMessage.EntityRemoved(2))
        assertNull(state.targetId)
        assertFalse(2 in state.bubbles)
    }

    @Test
    fun `the log keeps its last 50 lines`() {
        repeat(60) { feed(ServerMessage.Info("line $it")) }
        assertEquals(50, state.log.size)
        assertEquals("line 10", state.log.first().text)
    }

    @Test
    fun `entity updates reach the mirrored entity`() {
        val look = Appearance("light", "short", "brown", "tunic")
        // Each update lands on entity 2's info, and the move starts a step. LevelUp adds a popup
        // for entity 2, and Experience adds one for the local player.
        feed(
            welcome(entity(1), entity(2)),
            ServerMessage.EntitySpeed(2, 180), ServerMessage.EntitySkull(2, true),
            ServerMessage.AppearanceChanged(2, look), ServerMessage.EntityHealth(2, 40, 120),
            ServerMessage.EntityMoved(2, 1, 0), ServerMessage.EntitySpawned(entity(3)),
            ServerMessage.LevelUp(2, 4), ServerMessage.Experience(30),
        )
        val info = state.entities.getValue(2).info
        assertEquals(listOf(180, 40, 120, 1), listOf(info.stepMs, info.hp, info.maxHp, info.x))
        assertTrue(info.skull)
        assertEquals(look, info.appearance)
        assertTrue(state.entities.getValue(2).mover.isMoving)
        assertTrue(3 in state.entities)
        assertEquals(listOf(2, 1), state.popups.map { it.entityId })
        assertEquals(2, state.levelFx.single().entityId)
        // PositionCorrection snaps the local mover back from wherever it stands.
        state.me!!.mover.snapTo(5, 5)
        feed(ServerMessage.PositionCorrection(0, 0))
        assertEquals(0, state.me!!.mover.tileX)
    }

    @Test
    fun `windows and lists take the server's state`() {
        val node = NodeView(4, "oak", "Oak", 2, 2, available = true)
        // NodeChanged for the unknown id 99 is ignored, and a node blocks its tile even when
        // unavailable.
        feed(
            ServerMessage.Welcome(1, listOf(entity(1)), nodes = listOf(node)),
            ServerMessage.NodeChanged(4, available = false), ServerMessage.NodeChanged(99, available = true),
            ServerMessage.Depot(emptyList()), ServerMessage.Action("Chopping", durationMs = 0),
            ServerMessage.LootOpen(10, emptyList(), gold = 0), ServerMessage.Notice("News", "Hello"),
            ServerMessage.OwnedCosmetics(setOf("hat:crown")), ServerMessage.QuestLog(emptyList()),
        )
        assertEquals(listOf(false), state.nodes.values.map { it.available })
        assertTrue(state.objectAt(2, 2))
        assertEquals(emptyList(), state.depot)
        // An action with zero duration is stored as 1 ms. A LootOpen with no items and no gold
        // leaves lootOpen null, while one with gold opens it.
        assertEquals("Chopping" to 1L, state.action to state.actionDuration)
        assertNull(state.lootOpen)
        assertEquals("Hello", state.notices.single().text)
        assertEquals(setOf("hat:crown"), state.ownedCosmetics)
        feed(ServerMessage.LootOpen(10, emptyList(), gold = 3))
        assertEquals(3, state.lootOpen!!.gold)
    }

    @Test
    fun `stats set the boost and skull deadlines`() {
        // Remaining times become deadlines from the current clock, so each is at least before plus
        // the remaining time. A later Stats without boosts or skull clears them to empty and 0.
        val before = System.currentTimeMillis()
        val boosts = listOf(BoostView(BoostType.DAMAGE, remainingMs = 60_000, amount = 2))
        feed(ServerMessage.Stats(StatsView(3, 250, 400, 90, 100, 20, 30, 7, 5, 4, 3, boosts = boosts, skullMs = 5_000)))
        assertEquals(3, state.stats!!.level)
        assertTrue(state.boostsUntil.getValue(BoostType.DAMAGE) >= before + 60_000)
        assertEquals(2, state.boostAmounts[BoostType.DAMAGE])
        assertTrue(state.skullUntil >= before + 5_000)
        feed(ServerMessage.Stats(StatsView(3, 250, 400, 90, 100, 20, 30, 7, 5, 4, 3)))
        assertTrue(state.boostsUntil.isEmpty())
        assertEquals(0L, state.skullUntil)
    }
}
