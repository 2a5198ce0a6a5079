/*
 * Ties each character class to one spell with its mana cost, cooldown and range; of() throws
 * NoSuchElementException for a class with no spell.
 */
package pl.pelnonor.model

enum class Spell(
    val characterClass: CharacterClass,
    val displayName: String,
    val manaCost: Int,
    val cooldownMs: Long,
    /** Max distance for a targeted cast. 0 = self-cast. */
    val range: Int,
) {
    POWER_STRIKE(CharacterClass.KNIGHT, "Power Strike", 15, 4000, range = 1),
    AIMED_SHOT(CharacterClass.PALADIN, "Aimed Shot", 15, 4000, range = 4),
    FIREBALL(CharacterClass.SORCERER, "Fireball", 25, 3000, range = 3),
    HEAL(CharacterClass.DRUID, "Heal", 25, 3000, range = 0);

    val needsTarget get() = range > 0

    companion object { fun of(cls: CharacterClass) = entries.first { it.characterClass == cls } }
}
