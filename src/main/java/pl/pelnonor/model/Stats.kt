/*
 * Holds six integer stat bonuses and combines them: two sets add field by field, and one set can
 * be multiplied by an integer or scaled by a float.
 */
package pl.pelnonor.model

import kotlinx.serialization.Serializable

/**
 * Bonusy statów. maxHp/maxMana to PULE zasobów.
 */
@Serializable
data class Stats(
    val maxHp: Int = 0,
    val maxMana: Int = 0,
    val attack: Int = 0,
    val defense: Int = 0,
    val magic: Int = 0,
    val speed: Int = 0,
) {
    operator fun plus(o: Stats) = Stats(
        maxHp + o.maxHp, maxMana + o.maxMana,
        attack + o.attack, defense + o.defense,
        magic + o.magic, speed + o.speed,
    )
    operator fun times(k: Int) = Stats(
        maxHp * k, maxMana * k, attack * k, defense * k, magic * k, speed * k,
    )
    /**
     * Each field is rounded half up by Math.round, so attack 5 scaled by 0.5f gives 3.
     */
    fun scaled(f: Float) = Stats(
        Math.round(maxHp * f), Math.round(maxMana * f),
        Math.round(attack * f), Math.round(defense * f),
        Math.round(magic * f), Math.round(speed * f),
    )
}
