/*
 * Describes one serializable quest objective: its kind, target and count, and a position and
 * radius on a named map.
 */
package pl.pelnonor.quest

import kotlinx.serialization.Serializable

@Serializable
data class Objective(
    val type: ObjectiveType,
    val description: String,
    val target: String = "",
    val count: Int = 1,
    val x: Int = 0,
    val y: Int = 0,
    val radius: Int = 0,
    val map: String = "start",
)
