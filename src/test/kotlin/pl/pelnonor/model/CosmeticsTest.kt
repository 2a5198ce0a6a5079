/*
 * Checks the cosmetics catalogue read from the bundled appearance JSON. Every class and gender
 * must get a default look that the catalogue itself accepts. problem must refuse unknown, NPC-only
 * and unowned premium parts, and ownership keys written as slot, colon, id must resolve back to
 * their options.
 */
package pl.pelnonor.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CosmeticsTest {
    /**
     * Read once per test instance from the classpath; the !! turns a missing resource into an
     * exception while the test class is built, rather than into a quiet null.
     */
    private val catalogue = Cosmetics.fromJson(javaClass.getResource("/data/appearance.json")!!.readText())

    @Test
    fun `the shipped catalogue dresses every class`() {
        for (cls in CharacterClass.entries) for (gender in Gender.entries) {
            val look = catalogue.default(cls, gender)
            assertEquals(gender, look.gender)
            assertNull(catalogue.problem(look, owned = emptySet()), "$cls $gender")
        }
        // The female druid has her own preset, but the female knight, as asserted, gets the plain
        // knight preset with only its gender changed.
        assertEquals(catalogue.presets.getValue("druid_female"), catalogue.default(CharacterClass.DRUID, Gender.FEMALE))
        assertEquals(
            catalogue.presets.getValue("knight").copy(gender = Gender.FEMALE),
            catalogue.default(CharacterClass.KNIGHT, Gender.FEMALE),
        )
    }

    @Test
    fun `problem names unknown, NPC-only and unowned premium parts`() {
        val crown = CosmeticOption("crown", "Crown", premium = true)
        val costume = CosmeticOption("guard", "Guard", npc = true)
        // Adds one premium hat and one NPC-only outfit, so a single catalogue covers every
        // refusal; the NPC-only outfit gives the same message as the made-up hair id.
        val shop = catalogue.copy(hats = listOf(crown), outfits = catalogue.outfits + costume)
        val look = shop.default(CharacterClass.KNIGHT)
        assertEquals("Unknown appearance.", shop.problem(look.copy(hair = "mohawk"), emptySet()))
        assertEquals("Unknown appearance.", shop.problem(look.copy(outfit = "guard"), emptySet()))
        assertEquals("Crown is a premium cosmetic.", shop.problem(look.copy(hat = "crown"), emptySet()))
        // Owning the key hat:crown lifts the premium refusal.
        assertNull(shop.problem(look.copy(hat = "crown"), setOf("hat:crown")))
    }

    @Test
    fun `ownership keys resolve by slot and id`() {
        val odd = CosmeticOption("a:b", "Odd")
        val shop = catalogue.copy(hats = listOf(odd))
        // An id that itself holds a colon still resolves, so the key is split only at its first
        // colon; a key without a colon and an unknown slot both give null.
        assertEquals(odd, shop.byKey("hat:a:b"))
        assertEquals("Tunic", shop.byKey("outfit:tunic")!!.name)
        assertNull(shop.byKey("hat"))
        assertNull(shop.byKey("cape:red"))
    }
}
