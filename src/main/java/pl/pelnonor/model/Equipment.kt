package pl.pelnonor.model

/**
 * The equipped gear. Co-locates the logic that depends on which slots are
 * filled (two-handed weapons, shield requirements).
 */
class Equipment {
    private val slots = mutableMapOf<EquipmentSlot, Item>()

    operator fun get(slot: EquipmentSlot): Item? = slots[slot]
    val items: Map<EquipmentSlot, Item> get() = slots

    /** Can [item] be equipped by a [cls] at [level], ignoring what it displaces? */
    fun canEquip(item: Item, cls: CharacterClass, level: Int): EquipResult? {
        val def = item.definition
        if (def.slot == null) return EquipResult.NotEquippable
        if (level < def.requiredLevel) return EquipResult.LevelTooLow(def.requiredLevel)
        // An empty class list means any class may equip the item.
        if (def.classes.isNotEmpty() && cls !in def.classes) return EquipResult.WrongClass
        if (def.weaponType != null && def.weaponType !in cls.allowedWeapons) {
            return EquipResult.WrongClass
        }
        return null
    }

    /** Items that [equip] would displace (given they'd leave their slots). */
    fun displacedBy(item: Item): List<Item> {
        val slot = item.definition.slot ?: return emptyList()
        // Starts with whatever sits in the target slot; null entries are filtered out at the end.
        val out = mutableListOf<Item?>(slots[slot])
        if (slot == EquipmentSlot.WEAPON && item.definition.blocksShield) {
            out += slots[EquipmentSlot.SHIELD]
        }
        if (slot == EquipmentSlot.SHIELD) {
            // A shield displaces the equipped weapon only when that weapon blocks shields.
            out += slots[EquipmentSlot.WEAPON]?.takeIf { it.definition.blocksShield }
        }
        return out.filterNotNull()
    }

    /** Equip [item], removing whatever it displaces from the slots. */
    fun equip(item: Item, cls: CharacterClass, level: Int): EquipResult {
        canEquip(item, cls, level)?.let { return it }
        val replaced = displacedBy(item)
        // Removal is by identity, so an equal but distinct item in another slot stays put.
        replaced.forEach { old -> slots.entries.removeIf { it.value === old } }
        // Safe to assert non-null here because canEquip already rejected items with no slot.
        slots[item.definition.slot!!] = item
        return EquipResult.Equipped(replaced)
    }

    /** Unequip a slot, returning the item. */
    fun unequip(slot: EquipmentSlot): Item? = slots.remove(slot)

    /** Restore an item to its slot. */
    fun restore(item: Item) {
        // Overwrites the slot without returning any item it held; unslotted items are ignored.
        item.definition.slot?.let { slots[it] = item }
    }

    /** Sum of stats from all equipped items. */
    fun totalStats(): Stats =
        slots.values.fold(Stats()) { acc, item -> acc + item.stats }
}
