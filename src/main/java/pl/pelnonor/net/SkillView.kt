/*
 * Serializable data record that pairs a Skill with an integer level and a float progress.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.model.Skill

@Serializable
data class SkillView(
    val skill: Skill,
    val level: Int,
    val progress: Float,
)
