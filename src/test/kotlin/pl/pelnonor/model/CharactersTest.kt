/*
 * Tests the character model: stats by level, step timing from speed, experience gain and loss,
 * skill training with carried-over points, timed boosts, class spells and class colours from the
 * palette.
 */
package pl.pelnonor.model

import com.badlogic.gdx.graphics.Color
import pl.pelnonor.Palette
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class CharactersTest {
    @Test
    fun `stats grow by level with the speed step`() {
        assertEquals(CharacterClass.KNIGHT.baseStats, CharacterClass.KNIGHT.statsAtLevel(1))
        // At level 3 the knight's stats match these values, and level 1 equals the base stats.
        assertEquals(Stats(215, 45, 16, 14, 1, 102), CharacterClass.KNIGHT.statsAtLevel(3))
        val sorcerer = CharacterClass.SORCERER.statsAtLevel(2)
        val druid = CharacterClass.DRUID.statsAtLevel(2)
        assertEquals(15 to 4, sorcerer.magic to sorcerer.defense)
        assertEquals(13 to 6, druid.magic to druid.defense)
        // Druids start with one more point of defense than sorcerers.
        assertEquals(CharacterClass.SORCERER.baseStats.defense + 1, CharacterClass.DRUID.baseStats.defense)
    }

    @Test
    fun `a step takes longer at low speed but never past the floor`() {
        // A step at speed 10 takes 625 ms. Step time falls as speed rises: 250 ms at level 1 and
        // 166 ms at level 51. Level 0 gives BASE_SPEED.
        assertEquals(250, Movement.stepMs(Movement.speedAt(1)))
        assertEquals(166, Movement.stepMs(Movement.speedAt(51)))
        assertEquals(625, Movement.stepMs(10))
        assertEquals(Movement.BASE_SPEED, Movement.speedAt(0))
    }

    @Test
    fun `experience moves the level both ways`() {
        val p = Player("Ala", CharacterClass.KNIGHT, 0, 0)
        p.hp = 1
        // 50 experience stays at level 1 and does not heal; 400 more climbs three levels to 4, and
        // hp becomes 230.
        assertEquals(0, p.gainExperience(50))
        assertEquals(1, p.hp)
        assertEquals(3, p.gainExperience(400))
        assertEquals(4 to 230, p.level to p.hp)
        // Losing 300 of 450 drops to level 2 with full health. A loss larger than the total stops
        // at 0 experience and level 1.
        p.loseExperience(300)
        assertEquals(150L to 2, p.experience to p.level)
        assertEquals(p.stats.maxHp, p.hp)
        p.loseExperience(10_000)
        assertEquals(0L to 1, p.experience to p.level)
    }

    @Test
    fun `training carries the remainder over several levels`() {
        val skills = Skills()
        assertEquals(10, skills[Skill.SWORD])
        assertEquals(listOf(30L, 33L, 20L, 56L), listOf(
            Skill.SWORD.pointsToAdvance(10), Skill.SWORD.pointsToAdvance(11),
            Skill.MINING.pointsToAdvance(1), Skill.MINING.pointsToAdvance(2),
        ))
        // 30 + 33 points take sword from 10 to 12, and 5 points carry into level 12. 19 of the 20
        // that mining needs does not advance it.
        assertEquals(2, skills.train(Skill.SWORD, 30 + 33 + 5))
        assertEquals(SkillProgress(12, 5), skills.progress(Skill.SWORD))
        assertEquals(0, skills.train(Skill.MINING, 19))
        assertEquals(1, skills[Skill.MINING])
        assertEquals(Skill.BOW, Skill.forWeapon(WeaponType.BOW))
    }

    @Test
    fun `a boost adds to its own category while it lasts`() {
        val p = Player("Ala", CharacterClass.KNIGHT, 0, 0)
        p.boosts[BoostType.GATHERING] = 1_000
        p.boostAmounts[BoostType.GATHERING] = 3
        // The gathering boost of 3 lifts woodcutting from 1 to 4 until time 1000, exclusive, and
        // leaves sword alone.
        assertEquals(4, p.effectiveSkill(Skill.WOODCUTTING, now = 999))
        assertEquals(10, p.effectiveSkill(Skill.SWORD, now = 999))
        assertEquals(1, p.effectiveSkill(Skill.WOODCUTTING, now = 1_000))
        // The regeneration label shows the given amount, while the experience label shows x2 even
        // when given 5.
        assertEquals("x3 regeneration", BoostType.REGENERATION.label(3))
        assertEquals("x2 experience", BoostType.EXPERIENCE.label(5))
    }

    @Test
    fun `each class has its spell`() {
        assertEquals(Spell.FIREBALL, Spell.of(CharacterClass.SORCERER))
        assertFalse(Spell.of(CharacterClass.DRUID).needsTarget)
    }

    @Test
    fun `changing an unknown class colour leaves the shared gray alone`() {
        // forClass for an unknown class must return a colour that can be changed without altering
        // Color.GRAY.
        Palette.forClass("rogue").set(Color.RED)
        assertEquals(Color.valueOf("7F7F7F"), Color.GRAY)
    }
}
