package pl.pelnonor.craft

/**
 * Stations the player can use. Every station except the depot is a `crafting` station.
 */
enum class StationType(val displayName: String) {
    ANVIL("Anvil"),
    CAULDRON("Alchemy cauldron"),
    WORKBENCH("Workbench"),
    LOOM("Loom"),
    CAMPFIRE("Campfire"),
    /**
     * Any new entry counts as crafting unless the crafting getter also excludes it.
     */
    DEPOT("Depot chest");

    val crafting: Boolean get() = this != DEPOT
}
