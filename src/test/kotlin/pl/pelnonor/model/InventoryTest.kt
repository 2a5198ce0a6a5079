/*
 * Exercises the player's bag, equipment and depot through Player's own methods. It covers stacking
 * into piles of 100, the slot, level and class checks on equipping, and items pushed back into the
 * bag by a new weapon. It also covers merging and spending ammo, depot moves limited by slot
 * counts that premium raises, and taking items out by id or position. The equip helper puts each
 * item in the bag before calling equipFromInventory, and fill pads the bag so that full-bag
 * refusals can be tested.
 */
package pl.pelnonor.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class InventoryTest {
    private val herb = ItemDefinition("herb", "Herb", stats = Stats())
    private val arrow = ItemDefinition("arrow", "Arrow", EquipmentSlot.AMMO, Stats(attack = 1), ammo = WeaponType.BOW)
    private val sword = ItemDefinition("sword", "Sword", EquipmentSlot.WEAPON, Stats(attack = 5), WeaponType.SWORD)
    private val greatsword = sword.copy(id = "greatsword", twoHanded = true)
    private val bow = ItemDefinition("bow", "Bow", EquipmentSlot.WEAPON, Stats(attack = 4), WeaponType.BOW)
    private val shield = ItemDefinition("shield", "Shield", EquipmentSlot.SHIELD, Stats(defense = 3))
    private val rock = ItemDefinition("rock", "Rock", EquipmentSlot.RING, Stats())

    private fun player(cls: CharacterClass = CharacterClass.KNIGHT) = Player("Ala", cls, 0, 0)

    /** Fills the bag up to [slots] with unstackable items. */
    private fun Player.fill(slots: Int = backpackSlots) {
        // Appends straight to the list, not through addItem, so each rock takes its own slot.
        while (inventory.size < slots) inventory += Item(rock)
    }

    private fun Player.equip(def: ItemDefinition, count: Int = 1): EquipResult {
        val item = Item(def, count = count)
        inventory += item
        // On a refusal the item stays in the bag, which later inventory assertions count on.
        return equipFromInventory(item)
    }

    @Test
    fun `items stack up to 100 and a full bag refuses`() {
        val p = player()
        assertTrue(p.addItem(Item(herb, count = 70)))
        assertTrue(p.addItem(Item(herb, count = 150)))
        // 70 + 150 = 220 herbs: the first pile fills to 100, a second pile takes 100 and the last
        // 20 open a third pile.
        assertEquals(listOf(100, 100, 20), p.inventory.map { it.count })
        assertTrue(p.addItem(Item(herb, count = 20, tier = ItemTier.RARE)))
        // The rare herbs do not join the plain 20-pile, so tier decides what stacks.
        assertEquals(4, p.inventory.size)
        p.fill()
        // The bag is full, yet 80 plain herbs still fit, because they top up the 20-pile to 100
        // without needing a new slot.
        assertTrue(p.addItem(Item(herb, count = 80)))
        val before = p.inventory.toList()
        // Every plain pile is now at 100 and no slot is free, so even one herb is refused; the
        // failed adds must leave the list exactly as it was.
        assertFalse(p.canFit(Item(herb, count = 1)))
        assertFalse(p.addItem(Item(herb, count = 1)))
        assertFalse(p.addItem(Item(sword)))
        assertEquals(before, p.inventory)
    }

    @Test
    fun `equipping checks the slot, level and class`() {
        val p = player()
        // Refusals in turn: a herb has no slot, level 5 is reported back inside LevelTooLow, a
        // shield is limited to paladins, and a bow with no class list is still refused to a
        // knight.
        assertEquals(EquipResult.NotEquippable, p.equip(herb))
        assertEquals(EquipResult.LevelTooLow(5), p.equip(sword.copy(requiredLevel = 5)))
        assertEquals(EquipResult.WrongClass, p.equip(shield.copy(classes = setOf(CharacterClass.PALADIN))))
        assertEquals(EquipResult.WrongClass, p.equip(bow))
        assertEquals(EquipResult.Equipped(emptyList()), p.equip(sword))
        // Refused items stay in the bag in the order they were added; only the sword that was
        // equipped has left it.
        assertEquals(listOf("herb", "sword", "shield", "bow"), p.inventory.map { it.definition.id })
    }

    @Test
    fun `a bow pushes the shield back into the bag`() {
        val p = player(CharacterClass.PALADIN)
        p.equip(shield)
        val result = p.equip(bow) as EquipResult.Equipped
        // Equipping the bow clears the shield slot and reports the shield in replaced; the shield
        // goes into the bag that the bow just left.
        assertEquals(listOf("shield"), result.replaced.map { it.definition.id })
        assertEquals(listOf("shield"), p.inventory.map { it.definition.id })
        assertEquals("bow", p.equipment[EquipmentSlot.WEAPON]!!.definition.id)
        assertNull(p.equipment[EquipmentSlot.SHIELD])
    }

    @Test
    fun `two displaced items need a free slot`() {
        val p = player()
        p.equip(sword)
        p.equip(shield)
        // Leaves one free slot, which the equip helper then fills with the greatsword itself.
        p.fill(p.backpackSlots - 1)
        // Taking the greatsword out frees one slot, but the sword and the shield need two, so the
        // equip is refused and nothing moves.
        assertEquals(EquipResult.BackpackFull, p.equip(greatsword))
        assertEquals("sword", p.equipment[EquipmentSlot.WEAPON]!!.definition.id)
        // Removing one rock gives the second slot; the displaced pair lands at the end of the bag,
        // sword before shield.
        p.inventory.removeAt(0)
        assertTrue(p.equipFromInventory(p.inventory.last()) is EquipResult.Equipped)
        assertEquals(listOf("sword", "shield"), p.inventory.takeLast(2).map { it.definition.id })
    }

    @Test
    fun `ammo of the same kind merges up to 100`() {
        val p = player(CharacterClass.PALADIN)
        p.equip(arrow, count = 80)
        // 80 + 50 arrows: the equipped stack stops at 100 and the 30 left over stay in the bag as
        // its only item.
        assertEquals(EquipResult.Equipped(emptyList()), p.equip(arrow, count = 50))
        assertEquals(100, p.equipment[EquipmentSlot.AMMO]!!.count)
        assertEquals(listOf(30), p.inventory.map { it.count })
    }

    @Test
    fun `unequipping into a full bag keeps the item on`() {
        val p = player()
        p.equip(sword)
        p.fill()
        // With no free slot the call gives null and the sword stays equipped; null is also what an
        // empty slot gives.
        assertNull(p.unequipToInventory(EquipmentSlot.WEAPON))
        assertEquals("sword", p.equipment[EquipmentSlot.WEAPON]!!.definition.id)
        p.inventory.removeAt(0)
        assertEquals("sword", p.unequipToInventory(EquipmentSlot.WEAPON)!!.definition.id)
        assertNull(p.equipment[EquipmentSlot.WEAPON])
        assertNull(p.unequipToInventory(EquipmentSlot.WEAPON))
    }

    @Test
    fun `a shot spends ammo and the last one empties the slot`() {
        val p = player(CharacterClass.PALADIN)
        // useAmmo gives null when no weapon is equipped or the weapon is a sword, false for a bow
        // with no arrows, and true when an arrow was spent.
        assertNull(p.useAmmo())
        p.equip(bow)
        assertEquals(false, p.useAmmo())
        p.equip(arrow, count = 2)
        assertEquals(true, p.useAmmo())
        assertEquals(1, p.equipment[EquipmentSlot.AMMO]!!.count)
        assertEquals(true, p.useAmmo())
        // Spending the last arrow clears the ammo slot rather than leaving a stack of 0.
        assertNull(p.equipment[EquipmentSlot.AMMO])
        assertEquals(false, p.useAmmo())
        val knight = player()
        knight.equip(sword)
        assertNull(knight.useAmmo())
    }

    @Test
    fun `the depot takes part or all of a stack within its slots`() {
        val p = player()
        p.addItem(Item(herb, count = 100))
        // Moves 30 of the 100 herbs into a new depot entry; deposit with no count then moves the
        // other 70, which merge into that entry for 100.
        assertTrue(p.deposit(0, 30))
        assertEquals(70 to 30, p.inventory[0].count to p.depot[0].count)
        assertTrue(p.deposit(0))
        assertTrue(p.inventory.isEmpty())
        assertEquals(100, p.depot[0].count)
        // The bag is now empty, so index 0 is out of range and the deposit gives false.
        assertFalse(p.deposit(0))
        p.fill()
        p.depot += Item(sword)
        // The bag is full, so withdrawing the sword at depot index 1 fails until premium raises
        // backpackSlots to 30.
        assertFalse(p.withdraw(1))
        p.premium = true
        assertEquals(30, p.backpackSlots)
        assertTrue(p.withdraw(1))
        p.premium = false
        // Fills the depot to its standard size, so depositing a rock fails until premium raises
        // depotSlots to 150.
        while (p.depot.size < p.depotSlots) p.depot += Item(rock)
        assertFalse(p.deposit(0))
        p.premium = true
        assertEquals(150, p.depotSlots)
        assertTrue(p.deposit(0))
    }

    @Test
    fun `items come out by id all or nothing`() {
        val p = player()
        p.addItem(Item(herb, count = 100))
        p.addItem(Item(sword))
        p.addItem(Item(herb, count = 20))
        // The bag holds 120 herbs in two piles. Asking for 121 fails and takes nothing; asking for
        // 110 removes the 20-pile and 90 from the first pile, leaving 10 herbs and then the sword.
        assertFalse(p.removeById("herb", 121))
        assertEquals(120, p.countOf("herb"))
        assertTrue(p.removeById("herb", 110))
        assertEquals(listOf(10, 1), p.inventory.map { it.count })
        val taken = p.takeAt(0, 4)!!
        assertEquals(4 to 6, taken.count to p.inventory[0].count)
        // Index 5 is past the two remaining entries, so takeAt gives null.
        assertSame(null, p.takeAt(5))
        // toolLevel is 0 with no tool of that kind, and the highest carried level when there are
        // several, here 5 rather than 3.
        assertEquals(0, p.toolLevel(ToolKind.PICKAXE))
        p.addItem(Item(rock.copy(id = "pick", tool = ToolKind.PICKAXE, toolLevel = 3)))
        p.addItem(Item(rock.copy(id = "pick2", tool = ToolKind.PICKAXE, toolLevel = 5)))
        assertEquals(5, p.toolLevel(ToolKind.PICKAXE))
    }
}
