/*
 * Four unit grid steps, with y increasing upward for UP.
 */
package pl.pelnonor.world

import kotlinx.serialization.Serializable

@Serializable
enum class Direction(val dx: Int, val dy: Int) {
    UP(0, 1), DOWN(0, -1), LEFT(-1, 0), RIGHT(1, 0);
}
