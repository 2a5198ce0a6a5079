package pl.pelnonor.net

import kotlinx.serialization.Serializable

/** One travel destination. */
@Serializable
data class TravelDestination(
    val mapId: String,
    val name: String,
    val town: Boolean,
    val minLevel: Int = 0,
)
