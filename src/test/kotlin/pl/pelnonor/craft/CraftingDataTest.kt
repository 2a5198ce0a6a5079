/*
 * Checks that crafting JSON parses into lookups by id: a recipe is keyed by its result, an extra
 * key like note is accepted, and a resource without charges or respawn gets 3 and 60. Also checks
 * which tool serves each skill and which stations craft.
 */
package pl.pelnonor.craft

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import pl.pelnonor.model.Skill
import pl.pelnonor.model.ToolKind

class CraftingDataTest {
    @Test
    fun `crafting data finds recipes and resources by id`() {
        val data = CraftingData.fromJson(
            """{"resources":[{"id":"oak","name":"Oak","skill":"WOODCUTTING","level":1,"item":"log","xp":5}],
               "recipes":[{"result":"plank","count":2,"skill":"CARVING","level":1,"station":"WORKBENCH",
                           "ingredients":[{"item":"log","count":3}],"xp":4,"note":"extra"}]}"""
        )
        val plank = data.recipeById.getValue("plank")
        assertEquals("plank", plank.id)
        assertEquals(listOf(Ingredient("log", 3)), plank.ingredients)
        assertFalse(plank.learn)
        val oak = data.resourceById.getValue("oak")
        assertEquals(3 to 60, oak.charges to oak.respawnSeconds)
    }

    @Test
    fun `tools serve their skills and the depot crafts nothing`() {
        // Both smithing skills share the hammer, while a combat skill such as SWORD has no tool.
        assertEquals(ToolKind.HAMMER, ToolKind.forSkill(Skill.WEAPONSMITH))
        assertEquals(ToolKind.HAMMER, ToolKind.forSkill(Skill.ARMORSMITH))
        assertEquals(ToolKind.KNIFE, ToolKind.forSkill(Skill.CARVING))
        assertNull(ToolKind.forSkill(Skill.SWORD))
        assertTrue(StationType.ANVIL.crafting)
        assertFalse(StationType.DEPOT.crafting)
    }
}
