package pl.pelnonor.model

/**
 * Rarity tier for generated equipment. A tier scales an item's numeric stats by
 * [statMultiplier] and is shown in [colorHex].
 *
 * [dropWeight] is the relative weight of the tier when a drop's tier is rolled.
 */
enum class ItemTier(val displayName: String, val statMultiplier: Float, val colorHex: String, val dropWeight: Int) {
    /**
     * Weights total 1001, so a roll lands on COMMON about 600 times in 1001 and on MYTHIC once in
     * 1001.
     */
    COMMON("Common", 1.0f, "#787880", 600),
    UNCOMMON("Uncommon", 1.2f, "#4CAF50", 250),
    RARE("Rare", 1.45f, "#2196F3", 110),
    EPIC("Epic", 1.75f, "#9C27B0", 35),
    LEGENDARY("Legendary", 2.2f, "#FF9800", 5),
    MYTHIC("Mythic", 2.8f, "#F0384B", 1);
}
