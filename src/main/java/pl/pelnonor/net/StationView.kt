/*
 * Serializable data record that pairs a StationType with integer x and y values.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.craft.StationType

@Serializable
data class StationView(
    val type: StationType,
    val x: Int,
    val y: Int,
)
