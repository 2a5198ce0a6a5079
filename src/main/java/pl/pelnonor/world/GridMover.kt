package pl.pelnonor.world

import kotlin.math.abs
import kotlin.math.max

/**
 * Step-based grid movement with a fixed interval between steps.
 *
 * One tile per step, timed independently of frame rate. Time left over when a step finishes is
 * carried into the next one, so a held key chains into the next step without a pause.
 *
 * The nominal step time is owned by the mover and defaults to 0.25 s. Pass an explicit duration
 * to [update] or [moveTo] to use a different one.
 */
class GridMover(var tileX: Int, var tileY: Int) {
    var facing: Direction = Direction.DOWN
        private set

    private var fromX = tileX.toFloat()
    private var fromY = tileY.toFloat()

    // Progress through the current step: 1 = idle on the tile, 0 = just started a step at (fromX,fromY).
    // progress 0 -> 1 takes exactly stepDuration seconds.
    private var progress = 1f
    private var stepDuration = 0.25f

    // Time left over after a step completes, carried into the next step so a buffered hold chains
    // seamlessly with no per-tile pause.
    private var carry = 0f

    val isMoving: Boolean get() = progress < 1f
    /**
     * With progress 1 this is exactly tileX; at 0.5 it is halfway from fromX.
     */
    val visualX: Float get() = fromX + (tileX - fromX) * progress
    val visualY: Float get() = fromY + (tileY - fromY) * progress

    /**
     * Try a single one-tile step in [dir]. Returns true if the move began. Ignored (returns false)
     * while a step is already in progress -- that's what gives the fixed cadence.
     */
    fun tryStep(dir: Direction, map: TileMap, blocked: (Int, Int) -> Boolean = { _, _ -> false }): Boolean {
        if (isMoving) return false
        facing = dir
        val nx = tileX + dir.dx
        val ny = tileY + dir.dy
        if (!map.isWalkable(nx, ny) || blocked(nx, ny)) return false
        start(nx, ny)
        return true
    }

    /**
     * Glide toward an arbitrary nearby tile, one interpolated tween to keep motion smooth instead
     * of snapping tile-by-tile.
     */
    fun moveTo(x: Int, y: Int, duration: Float = stepDuration) {
        if (x == tileX && y == tileY) return
        stepDuration = duration
        // Chebyshev distance, so a diagonal neighbour still glides while anything two or more
        // tiles away snaps.
        if (max(abs(x - tileX), abs(y - tileY)) > 1) {  // target teleported -> just snap
            snapTo(x, y)
            return
        }
        // Only an orthogonal neighbour matches a direction; a diagonal target keeps the old
        // facing.
        facing = Direction.entries.firstOrNull { it.dx == x - tileX && it.dy == y - tileY } ?: facing
        start(x, y)
    }

    /** Turn to face [dir] without taking a step. */
    fun face(dir: Direction) {
        // Facing changes are ignored mid-step so the sprite keeps looking along its motion.
        if (!isMoving) facing = dir
    }

    /** Instantly place this actor on a tile with no animation. */
    fun snapTo(x: Int, y: Int) {
        tileX = x; tileY = y; fromX = x.toFloat(); fromY = y.toFloat(); progress = 1f
    }

    private fun start(nx: Int, ny: Int) {
        // A step taken mid-step starts from where the actor is drawn, so it glides on from there.
        fromX = visualX; fromY = visualY
        tileX = nx; tileY = ny
        // Leftover time from the previous step starts the new one part-way in; capped at 0.9 so a
        // large carry never finishes a step the moment it begins.
        progress = (carry / stepDuration).coerceAtMost(0.9f)
        carry = 0f
    }

    fun update(delta: Float, duration: Float = stepDuration) {
        stepDuration = duration
        if (!isMoving) {
            // Carry only survives until the next update; an idle frame drops it so a later press
            // starts from zero.
            carry = 0f
            return
        }
        progress += delta / duration
        if (progress >= 1f) {
            // Overshoot past 1 becomes seconds, e.g. progress 1.2 at 0.25 s leaves 0.05 s for the
            // next step.
            carry = (progress - 1f) * duration
            progress = 1f
        }
    }
}
