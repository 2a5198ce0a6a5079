package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.model.Appearance

/** Snapshot of one entity. */
@Serializable
data class EntityInfo(
    val id: Int,
    val kind: EntityKind,
    val name: String,
    val x: Int,
    val y: Int,
    val hp: Int,
    val maxHp: Int,
    val look: String,
    /** Optional appearance details; null when absent. */
    val appearance: Appearance? = null,
    /** Milliseconds to walk one tile. */
    val stepMs: Int = 250,
    /** Entity level; defaults to 0. */
    val level: Int = 0,
    /** Skull flag. */
    val skull: Boolean = false
)
