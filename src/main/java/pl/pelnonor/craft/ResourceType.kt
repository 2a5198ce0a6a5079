/*
 * Holds one resource kind as a serializable record with a skill, level, item and xp; charges
 * defaults to 3 and respawnSeconds to 60 when omitted.
 */
package pl.pelnonor.craft

import kotlinx.serialization.Serializable
import pl.pelnonor.model.Skill

@Serializable
data class ResourceType(
    val id: String,
    val name: String,
    val skill: Skill,
    val level: Int,
    val item: String,
    val xp: Int,
    val charges: Int = 3,
    val respawnSeconds: Int = 60
)
