/*
 * Serializable reward whose experience, gold and item list default to zero or empty when omitted.
 */
package pl.pelnonor.quest

import kotlinx.serialization.Serializable

@Serializable
data class Reward(
    val experience: Long = 0,
    val gold: Int = 0,
    val items: List<RewardItem> = emptyList()
)
