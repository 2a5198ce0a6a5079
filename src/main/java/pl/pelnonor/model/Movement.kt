package pl.pelnonor.model

/**
 * Walking speed: speed rises by 1 per level above 1, and every step takes
 * `25000 / speed` ms (speed is floored at [MIN_SPEED]).
 */
object Movement {
    /**
     * At level 1 the speed is 100, so a step takes 25000 / 100 = 250 ms. At level 51 the speed is
     * 150, so a step takes 166 ms.
     */
    const val BASE_SPEED = 100        // level 1
    /**
     * Any speed below 40 is treated as 40, so no step ever takes longer than 625 ms.
     */
    private const val MIN_SPEED = 40  // floor used for the step interval

    /** Walking speed at [level]: 100 + 1 per level above 1. */
    fun speedAt(level: Int): Int = BASE_SPEED + (level - 1).coerceAtLeast(0)

    /** Minimum time between steps, in milliseconds, for a character walking at [speed]. */
    fun stepMs(speed: Int): Int = 25_000 / speed.coerceAtLeast(MIN_SPEED)
}
