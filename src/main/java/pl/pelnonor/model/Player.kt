package pl.pelnonor.model

import pl.pelnonor.model.Player.Companion.MAX_STACK

/**
 * A character. Mutable on purpose — it's a live, ticking entity.
 *
 * [tileX]/[tileY] are the character's position on the tile grid.
 */
class Player(
    val name: String,
    val characterClass: CharacterClass,
    var tileX: Int,
    var tileY: Int,
    level: Int = 1,
    experience: Long = 0,
) {
    var level: Int = level
        private set
    var experience: Long = experience
        private set

    var gold: Int = 0

    /** Id of the map the character is currently on. */
    var mapId: String = ""
    var gems: Int = 0
    val equipment = Equipment()
    val inventory: MutableList<Item> = mutableListOf()
    var skills: Skills = Skills()

    /** Timed boosts: buff type → wall-clock millis at which it expires. See [BoostType]. */
    val boosts: MutableMap<BoostType, Long> = mutableMapOf()

    /** Depot stash, limited to [depotSlots]. */
    val depot: MutableList<Item> = mutableListOf()

    /** Recipe ids this character knows. */
    val knownRecipes: MutableSet<String> = mutableSetOf()

    /** The look the character currently wears; `null` until one is set. */
    var appearance: Appearance? = null

    /** Outfit/mount/addon ids this character owns. */
    val cosmetics: MutableSet<String> = mutableSetOf()

    /** Wall-clock ms until which the premium pass is active. */
    var premiumUntil: Long = 0

    /** Whether premium limits apply (see [backpackSlots] and [depotSlots]). */
    var premium: Boolean = false

    /** Ids of every map this character has walked onto. */
    val visitedMaps: MutableSet<String> = mutableSetOf()

    /** The skill trained offline. `null` = no training. */
    var offlineTraining: Skill? = null

    /** Remaining bank of offline training time, in milliseconds. Starts at [MAX_TRAINING_BANK_MS]. */
    var trainingBankMs: Long = MAX_TRAINING_BANK_MS

    /** Wall-clock time (epoch ms) the character last logged out. 0 before any session is recorded. */
    var loggedOutAt: Long = 0

    /** Whether the character is training offline. */
    var trainingOffline: Boolean = false

    /** Backpack slot count; larger with premium. */
    val backpackSlots get() = if (premium) PREMIUM_BACKPACK_SLOTS else BACKPACK_SLOTS
    /** Skill levels added by each boost type while the boost is active. */
    val boostAmounts: MutableMap<BoostType, Int> = mutableMapOf()

    /** Highest tool level of [kind] among backpack items, 0 = none. */
    fun toolLevel(kind: ToolKind): Int =
        inventory.filter { it.definition.tool == kind }.maxOfOrNull { it.definition.toolLevel } ?: 0
    /** Depot slot count; larger with premium. */
    val depotSlots get() = if (premium) PREMIUM_DEPOT_SLOTS else DEPOT_SLOTS

    /**
     * A boost counts only while its expiry is strictly after now. An absent entry reads as 0, so
     * it is never active.
     */
    fun boosted(type: BoostType, now: Long): Boolean = (boosts[type] ?: 0L) > now
    /** Added level while a boost is up (0 when expired/absent). */
    fun boostAmount(type: BoostType, now: Long): Int =
        if (boosted(type, now)) boostAmounts[type] ?: 0 else 0

    /** Effective skill level: base skill + matching boost. */
    fun effectiveSkill(skill: Skill, now: Long): Int {
        val boost = when (skill.category) {
            SkillCategory.COMBAT -> BoostType.COMBAT
            SkillCategory.GATHERING -> BoostType.GATHERING
            SkillCategory.CRAFTING -> BoostType.CRAFTING
        }
        // A boost adds its amount only to skills in the matching category. An expired boost adds
        // 0, even if an amount is still stored.
        return skills[skill] + boostAmount(boost, now)
    }
    /** Whether [item] fits into the backpack. */
    fun canFit(item: Item) = inventory.canFit(item, backpackSlots)
    fun addItem(item: Item): Boolean = inventory.addStacked(item, backpackSlots)

    /** Moves up to [n] items of the stack at [index] inventory → depot. */
    fun deposit(index: Int, n: Int = Int.MAX_VALUE): Boolean = move(inventory, depot, depotSlots, index, n)

    /** Moves up to [n] items of the stack at [index] depot → inventory. */
    fun withdraw(index: Int, n: Int = Int.MAX_VALUE): Boolean = move(depot, inventory, backpackSlots, index, n)

    /** Total count of [id] across backpack stacks. */
    fun countOf(id: String): Int = inventory.filter { it.definition.id == id }.sumOf { it.count }

    /** Removes exactly [n] of [id] from the backpack (splitting stacks), or nothing — all-or-nothing. */
    fun removeById(id: String, n: Int): Boolean {
        // The total is checked up front so that nothing is removed unless all n can be taken.
        if (countOf(id) < n) return false
        var left = n
        // The loop walks from the end so that removing a stack never shifts the indices still to
        // be visited.
        var i = inventory.size - 1
        while (left > 0 && i >= 0) {
            // The `!!` is safe here because i is always a valid index. Only the amount actually
            // taken is subtracted, which may be a partial stack.
            if (inventory[i].definition.id == id) left -= takeAt(i, left)!!.count
            i--
        }
        return true
    }

    /**
     * Moves up to [n] items of the stack at [index] out of [from] and adds them to [to].
     * Returns false and leaves [from] unchanged if [to] can't take them.
     */
    private fun move(from: MutableList<Item>, to: MutableList<Item>, slots: Int, index: Int, n: Int): Boolean {
        // A missing index or a non-positive n fails without changing either list.
        val stack = from.getOrNull(index) ?: return false
        if (n <= 0) return false
        val take = minOf(n, stack.count)
        // The items are added to the target before anything leaves the source, so a full target
        // leaves the source untouched.
        if (!to.addStacked(stack.copy(count = take), slots)) return false
        // The whole stack is removed only when all of it was taken. Otherwise the remainder stays
        // at the same index.
        if (take == stack.count) from.removeAt(index) else from[index] = stack.copy(count = stack.count - take)
        return true
    }

    /** Takes up to [n] items off the backpack stack at [index] and returns them. */
    fun takeAt(index: Int, n: Int = 1): Item? {
        val s = inventory.getOrNull(index) ?: return null
        // Asking for at least the stack's count removes the entire stack and returns it.
        return if (n >= s.count) inventory.removeAt(index)
        else { inventory[index] = s.copy(count = s.count - n); s.copy(count = n) }
    }

    var hp: Int
    var mana: Int
    var skullUntil: Long = 0L

    /**
     * This block runs after level and equipment are initialized, and stats reads both of them, so
     * the character starts at full hp and mana.
     */
    init {
        hp = stats.maxHp
        mana = stats.maxMana
    }

    /** Class stats at the current level + equipment stats. */
    val stats: Stats get() = characterClass.statsAtLevel(level) + equipment.totalStats()

    /** Total experience required to reach [lvl] (cubic curve: harder to climb later). */
    fun expForLevel(lvl: Int): Long {
        // Level 1 needs 0 experience. Level 2 has l = 1, giving (50 - 150 + 400) / 3 = 100. Level
        // 3 has l = 2, giving (400 - 600 + 800) / 3 = 200.
        val l = (lvl - 1).toLong()
        return (50 * l * l * l - 150 * l * l + 400 * l) / 3
    }

    /**
     * Takes away [amount] experience. Caps at 0 and drops the level while the experience
     * is below the current level's threshold, mirroring [gainExperience] in reverse.
     */
    fun loseExperience(amount: Long) {
        experience = (experience - amount).coerceAtLeast(0)
        // The level never drops below 1, and it can fall several levels in a single call.
        while (level > 1 && experience < expForLevel(level)) level--
        hp = hp.coerceAtMost(stats.maxHp)
        mana = mana.coerceAtMost(stats.maxMana)
    }

    /**
     * Adds experience, applying as many level-ups as the total covers. Returns the number
     * of levels gained (0 if none); on a level-up HP and mana are restored.
     */
    fun gainExperience(amount: Long): Int {
        experience += amount
        var gained = 0
        // One large gain can cross several thresholds, and each one crossed adds a level.
        while (experience >= expForLevel(level + 1)) { level++; gained++ }
        // Hp and mana are refilled only when at least one level was gained.
        if (gained > 0) { hp = stats.maxHp; mana = stats.maxMana }
        return gained
    }

    /**
     * Moves a backpack item into its equipment slot, pushing any displaced
     * occupant back into the backpack.
     */
    fun equipFromInventory(item: Item): EquipResult {
        // Ammo of the same kind as the worn stack merges into it; only the amount that
        // found room is removed from the bag, the remainder stays there.
        val wornAmmo = equipment[EquipmentSlot.AMMO]
        if (item.definition.slot == EquipmentSlot.AMMO && wornAmmo != null && wornAmmo.sameKind(item)) {
            // If the item is rejected, the rejection is returned before any counts change.
            equipment.canEquip(item, characterClass, level)?.let { return it }  // rejected
            // The merged stack never exceeds MAX_STACK. For example, with 80 worn and 50 in the
            // bag, 20 move and 30 stay in the bag.
            val take = minOf(item.count, MAX_STACK - wornAmmo.count)
            if (take <= 0) return EquipResult.Equipped(emptyList())  // stack already at the cap
            equipment.restore(wornAmmo.copy(count = wornAmmo.count + take))
            // The item is expected to be in the backpack, because its index is used directly.
            val idx = inventory.indexOf(item)
            if (take == item.count) inventory.removeAt(idx)
            else inventory[idx] = item.copy(count = item.count - take)
            return EquipResult.Equipped(emptyList())
        }
        // The equipped item frees its own bag slot, so only displaced items beyond one
        // need free backpack slots.
        if (equipment.canEquip(item, characterClass, level) == null) {
            // The incoming item frees one bag slot. Displacing two items therefore needs one free
            // slot, and displacing one or none needs none.
            val overflow = equipment.displacedBy(item).size - 1
            if (overflow > backpackSlots - inventory.size) return EquipResult.BackpackFull
        }
        return when (val result = equipment.equip(item, characterClass, level)) {
            is EquipResult.Equipped -> {
                inventory.remove(item)
                result.replaced.forEach { r -> if (!inventory.addStacked(r, backpackSlots)) inventory.add(r) }
                // The new gear may lower max hp or mana, so current values are clamped to the new
                // maximums.
                hp = hp.coerceAtMost(stats.maxHp)
                mana = mana.coerceAtMost(stats.maxMana)
                result
            }
            else -> result
        }
    }

    /**
     * Uses up one piece of ammo.
     * `null` = not a ranged weapon; `false` = ranged but no matching ammo;
     * `true` = a shot was spent.
     */
    fun useAmmo(): Boolean? {
        val weapon = equipment[EquipmentSlot.WEAPON]?.definition ?: return null
        val wt = weapon.weaponType ?: return null
        // Only bows and crossbows use ammo. Any other weapon, or no weapon at all, gives null.
        if (wt != WeaponType.BOW && wt != WeaponType.CROSSBOW) return null
        val quiver = equipment[EquipmentSlot.AMMO]
        // The worn ammo must match the weapon type, for example bow ammo with a bow.
        if (quiver == null || quiver.definition.ammo != wt) return false
        // The last piece empties the slot instead of leaving a stack with a count of 0.
        if (quiver.count > 1) equipment.restore(quiver.copy(count = quiver.count - 1))
        else equipment.unequip(EquipmentSlot.AMMO)
        return true
    }

    fun unequipToInventory(slot: EquipmentSlot): Item? {
        val item = equipment[slot] ?: return null
        // The fit is checked before unequipping so that an item with no room stays equipped
        // instead of being lost.
        if (!inventory.canFit(item, backpackSlots)) return null
        val removed = equipment.unequip(slot) ?: return null
        // The result is ignored because the fit was already confirmed above.
        inventory.addStacked(removed, backpackSlots)
        // Removing gear can lower the maximums, so current hp and mana are clamped to them.
        hp = hp.coerceAtMost(stats.maxHp)
        mana = mana.coerceAtMost(stats.maxMana)
        return removed
    }

    companion object {
        /** Baseline backpack size. */
        const val BACKPACK_SLOTS = 20
        /** Item cap per stack. */
        const val MAX_STACK = 100
        /** Baseline depot size. */
        const val DEPOT_SLOTS = 60
        /** Premium caps. */
        const val PREMIUM_BACKPACK_SLOTS = 30
        const val PREMIUM_DEPOT_SLOTS = 150

        /** Cap on the banked offline-training time: 12 hours. */
        const val MAX_TRAINING_BANK_MS = 12L * 60 * 60 * 1000
    }
}

/**
 * Stacks hold at most 100. Stackable items fit if partial stacks' free room plus 100 per empty
 * slot covers the count, e.g. stacks of 70 and 90 with one free slot give 30+10+100 = 140.
 */
fun List<Item>.canFit(item: Item, slots: Int): Boolean =
    if (!item.definition.stackable) size < slots
    else filter { it.sameKind(item) }.sumOf { MAX_STACK - it.count } + (slots - size) * MAX_STACK >= item.count

/** Adds a stack, merging into partial stacks first. False = bag full (nothing added). */
fun MutableList<Item>.addStacked(item: Item, slots: Int): Boolean {
    // The fit check runs first, so a full bag returns false with the list untouched.
    if (!canFit(item, slots)) return false
    if (!item.definition.stackable) { add(item); return true }
    var left = item.count
    for (i in indices) {
        if (left == 0) break
        val s = this[i]
        if (s.sameKind(item) && s.count < MAX_STACK) {
            val add = minOf(left, MAX_STACK - s.count)
            this[i] = s.copy(count = s.count + add)
            left -= add
        }
    }
    // Leftover is split into new stacks of at most 100, e.g. 250 becomes 100, 100, 50.
    while (left > 0) { val add = minOf(left, MAX_STACK); add(item.copy(count = add)); left -= add }
    return true
}

fun List<Item>.countKind(item: Item): Int = filter { it.sameKind(item) }.sumOf { it.count }

/** Removes [n] matching items (consumes across stacks). False if not enough. */
fun MutableList<Item>.removeKind(item: Item, n: Int): Boolean {
    // Bails out before changing anything, so a failed removal never leaves a partial take.
    if (countKind(item) < n) return false
    var left = n
    // Walks backwards so removeAt does not shift indices still to be visited; the newest stacks
    // are consumed first.
    for (i in indices.reversed()) {
        if (left == 0) break
        val s = this[i]
        if (s.sameKind(item)) {
            val take = minOf(left, s.count)
            if (take == s.count) removeAt(i) else this[i] = s.copy(count = s.count - take)
            left -= take
        }
    }
    return true
}

fun Item.sameKind(o: Item) = definition.id == o.definition.id && tier == o.tier && upgrade == o.upgrade
