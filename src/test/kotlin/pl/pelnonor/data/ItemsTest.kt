/*
 * Tests item definitions and items: the database's JSON reading and tier rolls, how tier and
 * upgrade scale stats and names, stat lines, sell prices and what a definition reports about
 * itself. Tier bands are pinned with a Random that returns fixed values and checked statistically
 * with a seeded one.
 */
package pl.pelnonor.data

import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import pl.pelnonor.model.BoostType
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.model.EquipmentSlot
import pl.pelnonor.model.Item
import pl.pelnonor.model.ItemDefinition
import pl.pelnonor.model.ItemTier
import pl.pelnonor.model.Stats
import pl.pelnonor.model.ToolKind
import pl.pelnonor.model.WeaponType

class ItemsTest {
    private val sword = ItemDefinition("sword", "Sword", EquipmentSlot.WEAPON, Stats(attack = 10), WeaponType.SWORD, price = 100)

    /** A Random whose every roll is [value]. */
    private class Fixed(val value: Int) : Random() {
        override fun nextBits(bitCount: Int) = value
        // nextInt returns value without bounding it by until.
        override fun nextInt(until: Int) = value
    }

    @Test
    fun `the database reads definitions and rolls tiers by weight`() {
        // The unknown key rarity is accepted when reading.
        val db = ItemDatabase.fromJson(
            """[{"id":"sword","name":"Sword","slot":"WEAPON","stats":{"attack":5},"weaponType":"SWORD","rarity":"x"}]"""
        )
        assertEquals(WeaponType.SWORD, db.get("sword").weaponType)
        // A missing id fails with IllegalStateException.
        assertFailsWith<IllegalStateException> { db.get("axe") }
        assertEquals(ItemTier.RARE, db.create("sword", ItemTier.RARE).tier)
        // Rolls mark the band edges: 0 to 599 common, 600 to 849 uncommon, 850 to 959 rare, 960 to
        // 994 epic, 995 to 999 legendary, and 1000 mythic.
        val rolls = listOf(0, 599, 600, 849, 850, 959, 960, 994, 995, 999, 1000)
        assertEquals(
            listOf("COMMON", "COMMON", "UNCOMMON", "UNCOMMON", "RARE", "RARE", "EPIC", "EPIC", "LEGENDARY", "LEGENDARY", "MYTHIC"),
            rolls.map { db.rollTier(Fixed(it)).name },
        )
        val seeded = Random(42)
        // With seed 42, about 60% of 10,000 rolls should be common, matching the 600-wide common
        // band.
        val common = (1..10_000).count { db.rollTier(seeded) == ItemTier.COMMON }
        assertTrue(common in 5_700..6_300, "$common common rolls")
        // Two drops with the same seed are equal, so a drop is repeatable for a given Random.
        assertEquals(db.drop("sword", Random(7)), db.drop("sword", Random(7)))
    }

    @Test
    fun `tier and upgrade scale the stats and decorate the name`() {
        val item = Item(sword, ItemTier.RARE, upgrade = 2)
        // Rare's 1.45 times 1.3 for two upgrades scales attack 10 to 18.85, which becomes 19.
        assertEquals(1.45f * 1.3f, item.multiplier, 1e-5f)
        assertEquals(19, item.stats.attack)
        // The default item shows neither an upgrade nor a tier.
        assertEquals("Sword +2 (Rare)", item.displayName)
        assertEquals("Sword", Item(sword).displayName)
        assertEquals("Sword +1", Item(sword, upgrade = 1).displayName)
        assertEquals("Sword (Epic)", Item(sword, ItemTier.EPIC).displayName)
    }

    @Test
    fun `stat lines list bonuses, penalties and effects`() {
        val odd = ItemDefinition(
            "odd", "Odd", stats = Stats(attack = 10, speed = -3), heal = 20, boost = BoostType.DAMAGE,
            boostMinutes = 10, boostAmount = 2, tool = ToolKind.PICKAXE, toolLevel = 99,
            ammo = WeaponType.BOW, teaches = listOf("a", "b"),
        )
        // Lines come in this order: stats, healing, boost, tool, ammunition, recipes. toolLevel 99
        // reads as any level.
        assertEquals(
            listOf(
                "+10 Attack", "-3 Speed", "Restores 20 health", "x2 damage for 10 min",
                "Pickaxe: any level", "Ammunition for bows", "Teaches 2 recipes",
            ),
            Item(odd).statLines(),
        )
        val tool = ItemDefinition("pick", "Pick", stats = Stats(), tool = ToolKind.PICKAXE, toolLevel = 5, teaches = listOf("a"))
        // A single taught recipe is worded in the singular.
        assertEquals(listOf("Pickaxe: up to level 5", "Teaches a recipe"), Item(tool).statLines())
    }

    @Test
    fun `sell price is a third shared by the shop line with a one gold floor`() {
        // A third of 100 gives 33, and rare raises it to 48. Price 1 sells for 1 while price 0
        // sells for 0. A shop line of 10 at price 30 sells for 1, and at price 20 for 0.
        assertEquals(33, Item(sword).sellPrice)
        assertEquals(48, Item(sword, ItemTier.RARE).sellPrice)
        assertEquals(1, Item(sword.copy(price = 1)).sellPrice)
        assertEquals(0, Item(sword.copy(price = 0)).sellPrice)
        assertEquals(1, Item(sword.copy(price = 30, shopCount = 10)).sellPrice)
        assertEquals(0, Item(sword.copy(price = 20, shopCount = 10)).sellPrice)
    }

    @Test
    fun `definitions tell what an item is`() {
        val potion = ItemDefinition("potion", "Potion", stats = Stats(), mana = 10)
        val bow = sword.copy(weaponType = WeaponType.BOW)
        // An item with mana is consumable and stackable, and ammo is stackable.
        assertTrue(potion.consumable && potion.stackable)
        assertFalse(sword.consumable || sword.stackable)
        assertTrue(sword.copy(slot = EquipmentSlot.AMMO).stackable)
        assertTrue(sword.upgradeable)
        // Two-handed weapons and bows block the shield; a one-handed sword does not.
        assertEquals(listOf(false, true, true), listOf(sword, sword.copy(twoHanded = true), bow).map { it.blocksShield })
        // A bow allows only paladins, and an explicit class set narrows that further, to none when
        // it leaves out paladin. With neither, every class is allowed.
        assertEquals(listOf(CharacterClass.PALADIN), bow.allowedClasses())
        assertEquals(listOf(CharacterClass.DRUID), potion.copy(classes = setOf(CharacterClass.DRUID)).allowedClasses())
        assertEquals(CharacterClass.entries, potion.allowedClasses())
        assertEquals(emptyList(), bow.copy(classes = setOf(CharacterClass.KNIGHT)).allowedClasses())
    }
}
