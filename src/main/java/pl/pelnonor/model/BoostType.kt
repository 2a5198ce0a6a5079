/*
 * Lists boost kinds, each with a display template whose N placeholder is filled with an amount by
 * label.
 */
package pl.pelnonor.model

enum class BoostType(val displayName: String) {
    EXPERIENCE("x2 experience"),
    DAMAGE("x2 damage"),
    REGENERATION("xN regeneration"),
    COMBAT("+N weapon skills"),
    GATHERING("+N gathering skills"),
    CRAFTING("+N crafting skills"),
    DEFENSE("+N defense"),
    MAGIC("+N magic");

    /**
     * Replaces each capital N, so COMBAT.label(3) gives "+3 weapon skills"; templates without N,
     * such as EXPERIENCE, come back unchanged.
     */
    fun label(amount: Int): String = displayName.replace("N", amount.toString())
}
