/*
 * Serializable data record holding a world's id, name and integer online value.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable

@Serializable
data class WorldInfo(val id: String, val name: String, val online: Int)
