/*
 * Serializable record of a quest's id, mutable counters and acceptance date stored as text.
 */
package pl.pelnonor.quest

import kotlinx.serialization.Serializable

@Serializable
data class QuestProgress(
    val questId: String,
    val counts: MutableList<Int>,
    val acceptedOn: String
)
