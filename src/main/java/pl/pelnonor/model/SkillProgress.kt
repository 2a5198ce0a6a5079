/*
 * Serializable level plus the points gathered toward one skill's next level.
 */
package pl.pelnonor.model

import kotlinx.serialization.Serializable

@Serializable
data class SkillProgress(var level: Int, var points: Long = 0)
