/*
 * Sorts skills into three categories, each with a display label.
 */
package pl.pelnonor.model

enum class SkillCategory(val displayName: String) { COMBAT("Combat"), GATHERING("Gathering"), CRAFTING("Crafting") }
