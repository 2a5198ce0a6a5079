package pl.pelnonor.model

/** Result of trying to equip an item. */
sealed interface EquipResult {
    /** Equipped; [replaced] lists the items that were displaced (to re-backpack). */
    data class Equipped(val replaced: List<Item>) : EquipResult
    /**
     * Carries the definition's required level so the caller can report how far short the character
     * is.
     */
    data class LevelTooLow(val required: Int) : EquipResult
    data object WrongClass : EquipResult
    data object NotEquippable : EquipResult
    data object BackpackFull : EquipResult
}
