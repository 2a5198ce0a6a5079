/*
 * Closed set of value-compared game events, so a when over QuestEvent can omit an else branch.
 */
package pl.pelnonor.quest

/**
 * Events the quest engine reacts to.
 */
sealed interface QuestEvent {
    data class Killed(val monster: String) : QuestEvent
    data class Obtained(val item: String, val count: Int = 1) : QuestEvent
    data class Talked(val npc: String) : QuestEvent
    /**
     * Positions without a map name fall on the "start" map.
     */
    data class Reached(val x: Int, val y: Int, val map: String = "start") : QuestEvent
}
