package pl.pelnonor.quest

import kotlinx.serialization.Serializable

/**
 * One rewarded item: an item id with how many are given.
 */
@Serializable
data class RewardItem(val item: String, val count: Int = 1)
