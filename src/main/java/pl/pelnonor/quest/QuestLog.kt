/*
 * Tracks a player's quests: which definitions can be offered, progress counters for accepted ones,
 * and records of finished story quests and of the last day each daily was done. Availability gates
 * accept, events advance the counters of active entries, and completion gates turn-in, which moves
 * the quest into completedStory or stamps dailyDone. Days are compared as LocalDate.toString() ISO
 * strings in acceptedOn and dailyDone. Active dailies from earlier days stay until expireDailies
 * removes them.
 */
package pl.pelnonor.quest

import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlin.math.abs

/**
 * Stan questów gracza. Główne operacje:
 * dostępność (łańcuch story / tablica daily), akceptacja, zliczanie postępu z [QuestEvent], turn-in.
 */
@Serializable
class QuestLog(
    val active: MutableMap<String, QuestProgress> = mutableMapOf(),
    val completedStory: MutableSet<String> = mutableSetOf(),
    val dailyDone: MutableMap<String, String> = mutableMapOf(), // questId → data ISO ostatniego wykonania
) {
    /**
     * An active quest is never offered again; a story quest needs every id in requires completed,
     * a daily must be on today's board and not done today.
     */
    fun isAvailable(def: QuestDefinition, level: Int, today: LocalDate, db: QuestDatabase): Boolean {
        if (def.id in active) return false
        if (level < def.minLevel) return false
        return when (def.type) {
            QuestType.STORY -> def.id !in completedStory && def.requires.all { it in completedStory }
            QuestType.DAILY -> dailyDone[def.id] != today.toString() && db.dailyBoard(today).any { it.id == def.id }
        }
    }

    /**
     * Sorted by QuestType declaration order, then by id.
     */
    fun availableFrom(npc: String, level: Int, today: LocalDate, db: QuestDatabase): List<QuestDefinition> =
        db.all.filter { it.giver == npc && isAvailable(it, level, today, db) }
            .sortedWith(compareBy({ it.type }, { it.id }))

    fun readyToTurnIn(npc: String, db: QuestDatabase): List<QuestDefinition> =
        active.keys.mapNotNull { db[it] }.filter { it.turnInNpc == npc && isComplete(it) }

    fun accept(def: QuestDefinition, level: Int, today: LocalDate, db: QuestDatabase): Boolean {
        if (!isAvailable(def, level, today, db)) return false
        // One counter per objective, all starting at 0 and indexed like def.objectives; acceptedOn
        // is what expireDailies compares against.
        active[def.id] = QuestProgress(def.id, MutableList(def.objectives.size) { 0 }, today.toString())
        return true
    }

    /**
     * A quest that isn't in active counts as incomplete.
     */
    fun isComplete(def: QuestDefinition): Boolean = active[def.id]?.let { p ->
        def.objectives.indices.all { p.counts[it] >= def.objectives[it].count }
    } ?: false

    /** Propaguje zdarzenie we wszystkie aktywne questy; zwraca zadania, których postęp się zmienił. */
    fun onEvent(event: QuestEvent, db: QuestDatabase): List<QuestDefinition> {
        val changed = mutableListOf<QuestDefinition>()
        for (prog in active.values) {
            val def = db[prog.questId] ?: continue
            var touched = false
            def.objectives.forEachIndexed { i, obj ->
                if (prog.counts[i] >= obj.count) return@forEachIndexed
                val add = when {
                    obj.type == ObjectiveType.KILL && event is QuestEvent.Killed && event.monster == obj.target -> 1
                    obj.type == ObjectiveType.COLLECT && event is QuestEvent.Obtained && event.item == obj.target -> event.count
                    obj.type == ObjectiveType.TALK && event is QuestEvent.Talked && event.npc == obj.target -> 1
                    // Distance is the larger axis offset: with radius 2, a point 2 east and 1
                    // north is in range, and reaching it fills the whole objective.
                    obj.type == ObjectiveType.REACH && event is QuestEvent.Reached && event.map == obj.map &&
                        maxOf(abs(event.x - obj.x), abs(event.y - obj.y)) <= obj.radius -> obj.count
                    else -> 0
                }
                // Counts are capped at obj.count; with count 5 and 3 done, obtaining 4 items gives
                // 5.
                if (add > 0) { prog.counts[i] = (prog.counts[i] + add).coerceAtMost(obj.count); touched = true }
            }
            if (touched) changed += def
        }
        return changed
    }

    /** Usuwa aktywne zadania daily przyjęte innego dnia niż [today]; zwraca true, gdy coś usunięto. */
    fun expireDailies(today: LocalDate, db: QuestDatabase): Boolean =
        active.values.removeIf {
            db[it.questId]?.type == QuestType.DAILY && it.acceptedOn != today.toString()
        }

    fun abandon(questId: String): Boolean = active.remove(questId) != null

    /** Oddaje zadanie; zwraca nagrodę (lub null gdy niekompletne). */
    fun turnIn(def: QuestDefinition, today: LocalDate): Reward? {
        if (!isComplete(def)) return null
        active.remove(def.id)
        when (def.type) {
            QuestType.STORY -> completedStory += def.id
            QuestType.DAILY -> dailyDone[def.id] = today.toString()
        }
        return def.reward
    }
}
