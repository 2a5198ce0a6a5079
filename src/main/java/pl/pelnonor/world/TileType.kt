/*
 * Tile kinds pair a map character with whether actors may enter; lookup by character goes through
 * a table built once from every entry.
 */
package pl.pelnonor.world

// Each type maps to one symbol in the ASCII map.
enum class TileType(val symbol: Char, val walkable: Boolean) {
    GRASS('.', walkable = true),
    PATH(',', walkable = true),
    WATER('~', walkable = false),
    WALL('#', walkable = false),
    TREE('T', walkable = false),
    // '_' for the walkable stone floor because '.' is already grass.
    FLOOR('_', walkable = true),
    FOREST(';', walkable = true),
    PINE('P', walkable = false),
    MUD(':', walkable = true),
    BOG('=', walkable = false),
    DEAD_TREE('Y', walkable = false),
    CAVE('-', walkable = true),
    ROCK('%', walkable = false),
    SAND('s', walkable = true),
    CACTUS('C', walkable = false),
    ASH('a', walkable = true),
    LAVA('L', walkable = false),
    BASALT('B', walkable = false),
    SNOW('*', walkable = true),
    ICE('I', walkable = false),
    SNOW_PINE('A', walkable = false),
    JUNGLE('j', walkable = true),
    PALM('J', walkable = false),
    SEABED('b', walkable = true),
    CORAL('o', walkable = false),
    KELP('K', walkable = false),
    TOMB_FLOOR('g', walkable = true),
    SANDSTONE('H', walkable = false),
    SARCOPHAGUS('Z', walkable = false),
    DEAD_GRASS('h', walkable = true),
    GRAVE('G', walkable = false),
    WITHERED_TREE('y', walkable = false),
    HELLSTONE('r', walkable = true),
    BONES('X', walkable = false),
    STAIRS_DOWN('>', walkable = true),
    STAIRS_UP('<', walkable = true),
    PORTAL('O', walkable = true);

    companion object {
        /**
         * Built from entries when the class initialises; associateBy keeps the last entry for a
         * repeated symbol, so each symbol must stay unique for of() to reach every type.
         */
        private val bySymbol = entries.associateBy { it.symbol }
        /**
         * Characters with no entry fall back to walkable grass, so for example 'Q' or a space
         * becomes GRASS rather than failing.
         */
        fun of(c: Char): TileType = bySymbol[c] ?: GRASS
    }
}
