package pl.pelnonor.model

/**
 * allowedWeapons lists weapon types each class may use.
 */
enum class CharacterClass(
    val displayName: String,
    /** Stats at level 1. */
    val baseStats: Stats,
    /** Flat stat gain per additional level (see [statsAtLevel]). */
    val perLevel: Stats,
    val allowedWeapons: Set<WeaponType>,
) {
    /**
     * Stats arguments are positional; perLevel sets omit trailing fields, and named ones skip
     * fields, leaving the rest at their defaults.
     */
    KNIGHT("Knight", Stats(185, 35, 12, 10, 1, 100), Stats(15, 5, 2, 2), setOf(WeaponType.SWORD, WeaponType.AXE)),
    PALADIN("Paladin", Stats(160, 60, 10, 7, 3, 105), Stats(10, 15, 2, 1, 1), setOf(WeaponType.BOW, WeaponType.CROSSBOW)),
    SORCERER("Sorcerer", Stats(145, 120, 4, 4, 12, 100), Stats(5, 30, magic = 3), setOf(WeaponType.WAND, WeaponType.STAFF)),
    DRUID("Druid", Stats(145, 120, 4, 5, 11, 100), Stats(5, 30, defense = 1, magic = 2), setOf(WeaponType.WAND, WeaponType.STAFF));

    // Speed is adjusted by the level's movement speed relative to 100.
    fun statsAtLevel(level: Int): Stats =
        baseStats + perLevel * (level - 1) + Stats(speed = Movement.speedAt(level) - Movement.BASE_SPEED)
}
