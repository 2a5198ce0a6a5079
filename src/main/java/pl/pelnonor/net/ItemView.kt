package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.model.ToolKind

/** Serializable view of an item. */
@Serializable
data class ItemView(
    val id: String,
    val name: String,
    val tierName: String,
    val tierColor: String,
    val slot: String?,
    val stats: List<String>,
    val requirement: String?,
    val canUse: Boolean,
    val action: String?,
    /** How many are stacked under this entry. */
    val count: Int = 1,
    val twoHanded: Boolean = false,
    val upgrade: Int = 0,
    val upgradeable: Boolean = false,
    val tool: ToolKind? = null,
    val toolLevel: Int = 0,
)
