package pl.pelnonor.model

import java.util.Locale

/**
 * Upgrade (enhancement) is a second, independent power axis layered on top of
 * [tier]: each level adds [UPGRADE_BONUS] on top of everything else.
 */
const val UPGRADE_BONUS: Float = 0.15f

/**
 * Upper bound on upgrade; Item itself does not enforce it.
 */
const val MAX_UPGRADE: Int = 5

/**
 * A concrete item instance: a definition stacked [count] deep, at a [tier]
 * (quality bracket), and an [upgrade] level.
 */
data class Item(
    val definition: ItemDefinition,
    val tier: ItemTier = ItemTier.COMMON,
    val count: Int = 1,
    val upgrade: Int = 0
) {
    /** Tier quality × upgrade power, combined — each level stacks on top of the tier multiplier. */
    val multiplier: Float get() = tier.statMultiplier * (1 + UPGRADE_BONUS * upgrade)

    /** This item's stats, scaled by its tier (consumable effects aren't). */
    val stats: Stats get() = definition.stats.scaled(multiplier)

    /** Tier and upgrade decorate the name (common tier / +0 stay plain). */
    val displayName: String
        get() {
            // Shows the upgrade before the tier, e.g. "Sword +2 (Rare)".
            val base = if (upgrade > 0) "${definition.name} +$upgrade" else definition.name
            return if (tier == ItemTier.COMMON) base else "$base (${tier.displayName})"
        }

    /**
     * Stat bonus rendered as stat lines, e.g. "+27 Attack", followed by the
     * item's effect lines (healing, mana, boosts, tools, ammo, recipes).
     * Negative values (cursed items) show as "-N Stat".
     */
    fun statLines(): List<String> {
        // Stats are read once, since each access rescales the definition stats.
        val s = stats
        val lines = listOf(
            s.attack to "Attack",
            s.defense to "Defense",
            s.magic to "Magic",
            s.maxHp to "Health",
            s.maxMana to "Mana",
            s.speed to "Speed"
        )
            .filter { (v, _) -> v != 0 }
            .map { (v, n) -> if (v > 0) "+$v $n" else "$v $n" }
        // Null entries are dropped, so lines for absent effects never appear.
        return lines + listOfNotNull(
            definition.heal.takeIf { it > 0 }?.let { "Restores $it health" },
            definition.mana.takeIf { it > 0 }?.let { "Restores $it mana" },
            definition.boost?.let { "${it.label(definition.boostAmount)} for ${definition.boostMinutes} min" },
            definition.tool?.let {
                // A tool level of 99 or more is shown as working at any level.
                if (definition.toolLevel >= 99) "${it.displayName}: any level"
                else "${it.displayName}: up to level ${definition.toolLevel}"
            },
            definition.ammo?.let { "Ammunition for ${it.name.lowercase(Locale.ROOT)}s" },
            definition.teaches.takeIf { it.isNotEmpty() }?.let {
                // Uses singular wording for exactly one recipe.
                if (it.size == 1) "Teaches a recipe" else "Teaches ${it.size} recipes"
            }
        )
    }

    /**
     * Resale value to the shop. price/3 is shared among the shopCount units of
     * a shop line (gold never splits into fractions). Free lines (price 0) sell
     * for nothing; anything else floors at ONE gold total (shopCount==1 only).
     */
    val sellPrice: Int
        get() = (definition.price * multiplier / 3 / definition.shopCount).toInt()
            .coerceAtLeast(if (definition.price > 0 && definition.shopCount == 1) 1 else 0)
}
