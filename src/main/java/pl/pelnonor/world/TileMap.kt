package pl.pelnonor.world

class TileMap(
    val width: Int,
    val height: Int,
    private val tiles: Array<TileType>,
    /** Where the player starts, in grid cells: the '@' cell of the text source, or (1, 1) if
     *  there is none. */
    val spawnX: Int,
    val spawnY: Int,
) {
    /**
     * Out-of-range cells read as wall, so movement can never leave the map.
     */
    operator fun get(x: Int, y: Int): TileType =
        if (inBounds(x, y)) tiles[y * width + x] else TileType.WALL

    fun inBounds(x: Int, y: Int): Boolean = x in 0 until width && y in 0 until height

    fun isWalkable(x: Int, y: Int): Boolean = get(x, y).walkable

    companion object {
        /**
         * Authored with the top of the map at the top of the text block (for readability); flipped
         * so y=0 is grid row 0, with y increasing upward to match [Direction.UP].
         * Short rows are padded with walls.
         */
        fun parse(text: String): TileMap {
            // Blank lines are dropped, so they never become rows or shift the y flip.
            val rows = text.lines().filter { it.isNotBlank() }
            val height = rows.size
            // Throws on text with no non-blank lines, since maxOf needs at least one row.
            val width = rows.maxOf { it.length }
            var spawnX = 1
            var spawnY = 1
            val tiles = Array(width * height) { index ->
                val gx = index % width
                val gy = index / width
                // The last text line becomes gy 0, giving the upward y axis.
                val row = rows[height - 1 - gy]
                val symbol = if (gx < row.length) row[gx] else '#'
                // '@' is the start cell. Treat it as walkable ground.
                if (symbol == '@') {
                    // If several '@' appear, the last one visited, with the highest gy, wins.
                    spawnX = gx; spawnY = gy
                    TileType.GRASS
                } else TileType.of(symbol)
            }
            return TileMap(width, height, tiles, spawnX, spawnY)
        }
    }
}
