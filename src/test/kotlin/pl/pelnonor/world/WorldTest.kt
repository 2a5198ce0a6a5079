/*
 * Checks map parsing and grid movement. Text maps list their top row first, so y grows upward, and
 * short rows are padded. The @ sets the spawn and unknown characters fall back to grass. GridMover
 * tests cover refused steps, gliding between tiles as update is called, snapping when moveTo jumps
 * more than one tile, and leftover time carried into the next step.
 */
package pl.pelnonor.world

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class WorldTest {
    @Test
    fun `a map reads upward with padding, spawn and fallbacks`() {
        // "#~" becomes row y = 2 and "_" row y = 0; the blank line is dropped, giving height 3,
        // and the short rows are padded with walls to width 3.
        val map = TileMap.parse("#~\n.@?\n\n_\n")
        assertEquals(3 to 3, map.width to map.height)
        assertEquals(TileType.FLOOR, map[0, 0])
        assertEquals(TileType.WALL, map[1, 0])
        assertEquals(TileType.WATER, map[1, 2])
        assertEquals(1 to 1, map.spawnX to map.spawnY)
        // The @ tile reads as grass after parsing, as does the unknown ? at (2, 1); coordinates
        // outside the map read as wall and are not walkable.
        assertEquals(TileType.GRASS, map[1, 1])
        assertEquals(TileType.GRASS, map[2, 1])
        assertEquals(TileType.WALL, map[-1, 0])
        assertFalse(map.isWalkable(0, 3))
        assertTrue(map.isWalkable(0, 1))
        // With no @ in the text, this 2 by 2 map still gets its spawn at (1, 1).
        assertEquals(1 to 1, TileMap.parse("__\n__").let { it.spawnX to it.spawnY })
        assertEquals(TileType.LAVA, TileType.of('L'))
    }

    private val field = TileMap.parse("#####\n#...#\n#...#\n#...#\n#####")

    @Test
    fun `a step is refused by walls, blockers and a step under way`() {
        val mover = GridMover(1, 1)
        // The wall at x = 0 refuses the step, but facing still turns left.
        assertFalse(mover.tryStep(Direction.LEFT, field))
        assertEquals(Direction.LEFT, mover.facing)
        // The blocker lambda refuses (2, 1) as if something stood there.
        assertFalse(mover.tryStep(Direction.RIGHT, field) { x, y -> x == 2 && y == 1 })
        assertTrue(mover.tryStep(Direction.UP, field))
        // While the step up is under way, another step is refused and face is ignored.
        assertFalse(mover.tryStep(Direction.RIGHT, field))
        mover.face(Direction.DOWN)
        assertEquals(Direction.UP, mover.facing)
        // Half of the 0.25 s step time moves visualY halfway from 1 to 2.
        mover.update(0.125f, 0.25f)
        assertEquals(1.5f, mover.visualY, 1e-4f)
        mover.update(0.125f, 0.25f)
        assertFalse(mover.isMoving)
        mover.face(Direction.DOWN)
        assertEquals(Direction.DOWN, mover.facing)
    }

    @Test
    fun `moveTo glides to a neighbour and snaps beyond`() {
        val mover = GridMover(1, 1)
        // A move to a neighbouring tile glides from the old position and turns to face it; a jump
        // to (3, 3) places the mover there at once.
        mover.moveTo(2, 1)
        assertTrue(mover.isMoving)
        assertEquals(Direction.RIGHT, mover.facing)
        assertEquals(1f, mover.visualX)
        mover.moveTo(3, 3)
        assertFalse(mover.isMoving)
        assertEquals(3f to 3f, mover.visualX to mover.visualY)
    }

    @Test
    fun `leftover time starts the next step part-way in`() {
        val mover = GridMover(1, 1)
        mover.tryStep(Direction.RIGHT, field)
        // 0.3 s against a 0.25 s step ends the move with 0.05 s left over, so the next step starts
        // 0.05 / 0.25 = 0.2 of a tile in, at visualX 2.2.
        mover.update(0.3f, 0.25f)
        assertTrue(mover.tryStep(Direction.RIGHT, field))
        assertEquals(2.2f, mover.visualX, 1e-4f)
        mover.update(0.25f, 0.25f)
        // The 0.25 s update ends the step exactly, and the 0.01 s that passes while idle is not
        // kept, so the step up starts at visualY 1.
        mover.update(0.01f, 0.25f)
        assertTrue(mover.tryStep(Direction.UP, field))
        assertEquals(1f, mover.visualY, 1e-4f)
    }
}
