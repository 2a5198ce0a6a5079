package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    /**
     * Type tag written on the wire; changing it breaks decoding by existing peers.
     */
    @Serializable @SerialName("shop")
    data class Shop(
        val npcId: Int,
        val npcName: String,
        val offers: List<ShopOffer>,
        val sellPrices: List<Int?>,
    ) : ServerMessage

    @Serializable @SerialName("info")
    data class Info(val text: String) : ServerMessage


    companion object {}
}
