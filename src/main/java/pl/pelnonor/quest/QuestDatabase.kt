/*
 * Loads quest definitions from JSON, checks their prerequisites, indexes them by id and picks a
 * date-seeded daily board. Only fromJson runs these checks; the constructor takes any list as
 * given.
 */
package pl.pelnonor.quest

import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlin.random.Random

class QuestDatabase(definitions: List<QuestDefinition>) {

    /**
     * With duplicate ids the last definition wins, so all may hold fewer entries than were loaded.
     */
    private val byId = definitions.associateBy { it.id }

    val all: Collection<QuestDefinition> get() = byId.values

    operator fun get(id: String): QuestDefinition? = byId[id]

    /** Today's daily board — seeded by the date, so it is the same for everyone on a given calendar day. */
    fun dailyBoard(date: LocalDate, size: Int = DAILY_BOARD_SIZE): List<QuestDefinition> =
        all.filter { it.type == QuestType.DAILY }
            .sortedBy { it.id }
            .shuffled(Random(date.toEpochDay()))
            .take(size)

    companion object {
        const val DAILY_BOARD_SIZE = 3

        // Unknown JSON keys are skipped rather than failing the decode.
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(text: String): QuestDatabase {
            val defs = json.decodeFromString<List<QuestDefinition>>(text)
            val ids = defs.mapTo(mutableSetOf(), QuestDefinition::id)
            for (def in defs) {
                require(def.requires.all { it in ids }) {
                    "Quest ${def.id} requires a nonexistent quest"
                }
                // Only STORY quests may list prerequisites; any other type with a non-empty
                // requires fails here.
                require(def.type == QuestType.STORY || def.requires.isEmpty()) {
                    "Daily quest ${def.id} cannot have requirements"
                }
            }
            return QuestDatabase(defs)
        }
    }
}
