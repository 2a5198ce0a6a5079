/*
 * Maps each tool kind to a display name and the skills it serves, and forSkill finds the tool for
 * a skill.
 */
package pl.pelnonor.model

/** Obejmuje rzemiosła i gotowanie (zbrojmistrzostwo dzieli młotek). */
enum class ToolKind(val displayName: String, val skills: Set<Skill>) {
    FELLING_AXE("Felling axe", setOf(Skill.WOODCUTTING)),
    SICKLE("Sickle", setOf(Skill.HERBALISM)),
    PICKAXE("Pickaxe", setOf(Skill.MINING)),
    HAMMER("Hammer", setOf(Skill.WEAPONSMITH, Skill.ARMORSMITH)),
    KNIFE("Knife", setOf(Skill.BOWCRAFT, Skill.CARVING)),
    NEEDLE("Needle", setOf(Skill.TAILORING)),
    MORTAR("Mortar", setOf(Skill.ALCHEMY)),
    FISHING_ROD("Fishing rod", setOf(Skill.FISHING)),
    PAN("Frying pan", setOf(Skill.COOKING));

    companion object {
        /**
         * Returns the first entry in declaration order whose skill set contains the skill, or null
         * if none does.
         */
        fun forSkill(skill: Skill): ToolKind? = entries.firstOrNull { skill in it.skills }
    }
}
