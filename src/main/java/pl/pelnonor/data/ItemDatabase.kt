/*
 * Keeps item definitions indexed by id and builds Item instances from them. A tier can be picked
 * by a weighted random roll, and drop passes that roll to create.
 */
package pl.pelnonor.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import pl.pelnonor.model.Item
import pl.pelnonor.model.ItemDefinition
import pl.pelnonor.model.ItemTier
import kotlin.random.Random

class ItemDatabase(definitions: List<ItemDefinition>) {
    /**
     * If two definitions share an id, the later one wins.
     */
    private val byId = definitions.associateBy { it.id }

    val all: Collection<ItemDefinition> get() = byId.values

    fun get(id: String): ItemDefinition {
        // Throws IllegalStateException for an unknown id.
        return checkNotNull(byId[id]) { "Unknown item: $id" }
    }

    fun create(id: String, tier: ItemTier = ItemTier.COMMON): Item =
        Item(get(id), tier)

    /** Picks a tier at random, weighted by each tier's drop weight. */
    fun rollTier(random: Random = Random.Default): ItemTier {
        val total = ItemTier.entries.sumOf { it.dropWeight }
        // Roll lies in [0, total). Subtracting weights in entry order returns the first tier whose
        // running sum exceeds it: with weights 70, 25 and 5, a roll of 80 gives the second tier.
        var roll = random.nextInt(total)
        for (tier in ItemTier.entries) {
            roll -= tier.dropWeight
            if (roll < 0) return tier
        }
        return ItemTier.COMMON
    }

    fun drop(id: String, random: Random = Random.Default): Item =
        create(id, rollTier(random))

    companion object {
        // Unknown JSON keys are skipped instead of failing the decode.
        private val json = Json { ignoreUnknownKeys = true }

        fun fromJson(text: String): ItemDatabase =
            ItemDatabase(json.decodeFromString(ListSerializer(ItemDefinition.serializer()), text))
    }
}
