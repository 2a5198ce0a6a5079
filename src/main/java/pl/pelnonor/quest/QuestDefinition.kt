/*
 * Holds one quest's serializable data: giver, minimum level, requirements, objectives, reward and
 * optional turn-in NPC.
 */
package pl.pelnonor.quest

import kotlinx.serialization.Serializable

@Serializable
data class QuestDefinition(
    val id: String,
    val type: QuestType,
    val title: String,
    val description: String,
    val giver: String,
    val turnIn: String? = null,
    val minLevel: Int = 1,
    val requires: List<String> = emptyList(),
    val objectives: List<Objective>,
    val reward: Reward,
) {
    /**
     * A null turnIn falls back to giver, so the quest is handed back to whoever gave it.
     */
    val turnInNpc: String get() = turnIn ?: giver
}
