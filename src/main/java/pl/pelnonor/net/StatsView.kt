/*
 * Carries a serializable snapshot of character stats, skills and boosts; the trailing fields have
 * defaults, so input that omits them still decodes.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable

/**
 * Fields from level through magic have no defaults, so kotlinx.serialization fails decoding when
 * any of them is absent.
 */
@Serializable
data class StatsView(
    val level: Int,
    val experience: Long,
    val nextLevelExperience: Long,
    val hp: Int,
    val maxHp: Int,
    val mana: Int,
    val maxMana: Int,
    val gold: Int,
    val attack: Int,
    val defense: Int,
    val magic: Int,
    val skills: List<SkillView> = emptyList(),
    val boosts: List<BoostView> = emptyList(),
    val gems: Int = 0,
    val pvp: Boolean = false,
    val skullMs: Long = 0L,
)
