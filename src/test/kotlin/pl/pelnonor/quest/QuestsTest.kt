/*
 * Builds a small quest database from JSON text. It holds a story quest with a level floor and item
 * rewards, a second story quest that needs the first and has its own turn-in NPC plus collect and
 * reach objectives, and five dailies. The tests drive QuestLog through accepting, progress events,
 * turn-in, abandoning and daily expiry. The date and database stay the same throughout, so the
 * daily board is the same in every call. The quest helper splices optional fields in through
 * extra, which must therefore end in a comma.
 */
package pl.pelnonor.quest

import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class QuestsTest {
    /**
     * Fixed rather than read from the clock, so dailyBoard, which the tests call repeatedly, picks
     * the same quests on every run.
     */
    private val today = LocalDate.of(2026, 12, 18)

    private fun quest(
        id: String, type: String = "STORY", extra: String = "", objectives: String = KILL_WOLF,
        reward: String = """{"gold":5}""",
    ) = """{"id":"$id","type":"$type","title":"$id","description":"","giver":"elder",$extra
            "objectives":[$objectives],"reward":$reward}"""

    private val db = QuestDatabase.fromJson(
        "[" + listOf(
            quest(
                "wolves", extra = """"minLevel":2,""",
                reward = """{"experience":100,"items":[{"item":"potion","count":2},{"item":"map"}]}""",
            ),
            quest(
                "herbs", extra = """"turnIn":"healer","requires":["wolves"],""",
                objectives = """{"type":"COLLECT","description":"","target":"herb","count":10},
                    {"type":"REACH","description":"","x":10,"y":10,"radius":3,"map":"forest"}""",
            ),
        ).plus((1..5).map { quest("daily$it", "DAILY") }).joinToString(",") + "]"
    )

    private fun def(id: String) = db[id]!!

    @Test
    fun `the database checks prerequisites and reads rewards`() {
        // Loading rejects a requirement on an id that does not exist, and a DAILY that carries a
        // requires list.
        assertFailsWith<IllegalArgumentException> { QuestDatabase.fromJson("[${quest("a", extra = """"requires":["b"],""")}]") }
        assertFailsWith<IllegalArgumentException> {
            QuestDatabase.fromJson("[${quest("a")},${quest("b", "DAILY", """"requires":["a"],""")}]")
        }
        // A reward item with no count reads as 1, and turnInNpc falls back to the giver when
        // turnIn is absent.
        assertEquals(listOf(RewardItem("potion", 2), RewardItem("map", 1)), def("wolves").reward.items)
        assertEquals("healer", def("herbs").turnInNpc)
        assertEquals("elder", def("wolves").turnInNpc)
    }

    @Test
    fun `the daily board is fixed for a date and holds only dailies`() {
        val board = db.dailyBoard(today)
        // The same date gives the same board, of DAILY_BOARD_SIZE quests, all of them dailies;
        // asking for 10 stops at the 5 that exist.
        assertEquals(board, db.dailyBoard(today))
        assertEquals(QuestDatabase.DAILY_BOARD_SIZE, board.size)
        assertTrue(board.all { it.type == QuestType.DAILY })
        assertEquals(5, db.dailyBoard(today, size = 10).size)
    }

    @Test
    fun `a story quest is offered after its prerequisites`() {
        val log = QuestLog()
        // wolves needs level 2, herbs needs wolves completed, and a quest that is already active
        // cannot be accepted again.
        assertFalse(log.accept(def("wolves"), level = 1, today, db))
        assertFalse(log.accept(def("herbs"), level = 2, today, db))
        assertTrue(log.accept(def("wolves"), level = 2, today, db))
        assertFalse(log.accept(def("wolves"), level = 2, today, db))
        // turnIn gives null until every objective is met; the rat kill changes nothing, and the
        // wolf kill returns the quest it completed.
        assertNull(log.turnIn(def("wolves"), today))
        log.onEvent(QuestEvent.Killed("rat"), db)
        assertEquals(listOf(def("wolves")), log.onEvent(QuestEvent.Killed("wolf"), db))
        assertEquals(listOf(def("wolves")), log.readyToTurnIn("elder", db))
        assertEquals(def("wolves").reward, log.turnIn(def("wolves"), today))
        // A story turn-in is recorded in completedStory, which stops wolves being offered again
        // and unlocks herbs.
        assertEquals(setOf("wolves"), log.completedStory)
        assertFalse(log.isAvailable(def("wolves"), 2, today, db))
        assertTrue(log.accept(def("herbs"), level = 2, today, db))
    }

    @Test
    fun `progress is capped and a place is reached inside its square`() {
        // Seeded as if wolves were done, so herbs, which has no minLevel, is accepted at level 1.
        val log = QuestLog(completedStory = mutableSetOf("wolves"))
        log.accept(def("herbs"), 1, today, db)
        log.onEvent(QuestEvent.Obtained("herb", 8), db)
        log.onEvent(QuestEvent.Obtained("herb", 5), db)
        // 8 + 5 herbs are capped at the objective's 10, and the REACH counter is still 0.
        assertEquals(listOf(10, 0), log.active.getValue("herbs").counts)
        // REACH needs the forest map and a point at most 3 away from (10, 10) on each axis: (12,
        // 13) on start has the wrong map, (14, 10) is 4 away in x, and (12, 13) on forest counts.
        assertEquals(emptyList(), log.onEvent(QuestEvent.Reached(12, 13, "start"), db))
        assertEquals(emptyList(), log.onEvent(QuestEvent.Reached(14, 10, "forest"), db))
        log.onEvent(QuestEvent.Reached(12, 13, "forest"), db)
        assertTrue(log.isComplete(def("herbs")))
        // Only the quest's turn-in NPC lists it as ready.
        assertEquals(emptyList(), log.readyToTurnIn("elder", db))
        assertEquals(listOf(def("herbs")), log.readyToTurnIn("healer", db))
        assertTrue(log.abandon("herbs"))
        // A second abandon gives false because the quest is no longer active.
        assertFalse(log.abandon("herbs"))
    }

    @Test
    fun `a daily is done once a day from the board and expires overnight`() {
        val log = QuestLog()
        val onBoard = db.dailyBoard(today).first()
        val offBoard = db.all.first { it.type == QuestType.DAILY && it !in db.dailyBoard(today) }
        // A daily that is not on today's board cannot be accepted.
        assertFalse(log.accept(offBoard, 1, today, db))
        // At level 2 the elder offers wolves, then today's dailies in id order; herbs is absent
        // because wolves is not yet done.
        assertEquals(listOf("wolves") + db.dailyBoard(today).map { it.id }.sorted(), log.availableFrom("elder", 2, today, db).map { it.id })
        assertTrue(log.accept(onBoard, 1, today, db))
        log.onEvent(QuestEvent.Killed("wolf"), db)
        log.turnIn(onBoard, today)
        // A daily turn-in stores the date string under the quest's id in dailyDone, leaves
        // completedStory empty and blocks the quest for that date.
        assertEquals(today.toString(), log.dailyDone[onBoard.id])
        assertTrue(log.completedStory.isEmpty())
        assertFalse(log.isAvailable(onBoard, 1, today, db))

        val yesterday = today.minusDays(1)
        val old = db.dailyBoard(yesterday).first()
        // Both quests were accepted on the previous date. Expiring on that same date keeps them;
        // expiring on the next date drops the daily, returns true and leaves the story quest
        // active.
        assertTrue(log.accept(old, 2, yesterday, db))
        log.accept(def("wolves"), 2, yesterday, db)
        assertFalse(log.expireDailies(yesterday, db))
        assertTrue(log.expireDailies(today, db))
        assertEquals(setOf("wolves"), log.active.keys)
    }

    private companion object {
        const val KILL_WOLF = """{"type":"KILL","description":"","target":"wolf","count":1}"""
    }
}
