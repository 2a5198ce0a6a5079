/*
 * Defines the trainable skills by category and derives each one's starting level and the points it
 * needs per level: combat costs grow 12% per level above 10, while other skills grow with level to
 * the power 1.5.
 */
package pl.pelnonor.model

import kotlin.math.pow

/**
 * Example: Sword at level 11 needs 33 points (30 × 1.12, truncated), and Fishing at level 4 needs
 * 160 (20 × 4^1.5).
 */
enum class Skill(val displayName: String, val category: SkillCategory) {
    SWORD("Sword", SkillCategory.COMBAT),
    AXE("Axe", SkillCategory.COMBAT),
    BOW("Bow", SkillCategory.COMBAT),
    CROSSBOW("Crossbow", SkillCategory.COMBAT),
    WAND("Wand", SkillCategory.COMBAT),
    STAFF("Staff", SkillCategory.COMBAT),

    WOODCUTTING("Woodcutting", SkillCategory.GATHERING),
    HERBALISM("Herbalism", SkillCategory.GATHERING),
    MINING("Mining", SkillCategory.GATHERING),
    FISHING("Fishing", SkillCategory.GATHERING),

    BOWCRAFT("Bowcraft", SkillCategory.CRAFTING),
    WEAPONSMITH("Weaponsmithing", SkillCategory.CRAFTING),
    ARMORSMITH("Armorsmithing", SkillCategory.CRAFTING),
    CARVING("Carving", SkillCategory.CRAFTING),
    TAILORING("Tailoring", SkillCategory.CRAFTING),
    ALCHEMY("Alchemy", SkillCategory.CRAFTING),
    COOKING("Cooking", SkillCategory.CRAFTING);

    /** Combat skills start at level 10; all others at 1. */
    val startLevel: Int get() = if (category == SkillCategory.COMBAT) 10 else 1

    /** Points needed to advance FROM this level. Combat ramps steeply; others gently. */
    fun pointsToAdvance(level: Int): Long =
        if (category == SkillCategory.COMBAT) (30 * 1.12.pow(level - startLevel)).toLong()
        else (20 * level.toDouble().pow(1.5)).toLong()

    companion object {
        // Matches by constant name, so valueOf throws IllegalArgumentException for a weapon type
        // with no skill of the same name.
        fun forWeapon(type: WeaponType) = Skill.valueOf(type.name)
    }
}
