/*
 * Serializable pairing of one item with its integer price.
 */
package pl.pelnonor.net

import kotlinx.serialization.Serializable

@Serializable
data class ShopOffer(val item: ItemView, val price: Int)
