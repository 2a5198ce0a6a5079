/*
 * Serializable loot record with id, x/y position, item list, gold, a nullable owner id and a lock
 * duration in milliseconds.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable

@Serializable
data class LootView(
    val id: Int,
    val x: Int,
    val y: Int,
    val items: List<String>,
    val gold: Int,
    val ownerId: Int?,
    val lockedMs: Long,
)
