package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import pl.pelnonor.model.Skill

/** A message sent client → server. */
@Serializable
sealed interface ClientMessage {
    /**
     * Each SerialName is the type tag on the wire, so changing one breaks peers still sending the
     * old value.
     */
    @Serializable @SerialName("equip") data class Equip(val slot: String, val uid: String?) : ClientMessage
    @Serializable @SerialName("upgrade") data class Upgrade(val uid: String) : ClientMessage
    @Serializable @SerialName("sell") data class Sell(val uids: List<String>) : ClientMessage
    @Serializable @SerialName("buy_cosmetic") data class BuyCosmetic(val key: String) : ClientMessage
    /**
     * Has no fields, so only its type tag is sent.
     */
    @Serializable @SerialName("buy_premium") data object BuyPremium : ClientMessage
    @Serializable @SerialName("teleport") data class Teleport(val mapId: String) : ClientMessage
    @Serializable @SerialName("set_offline_training") data class SetOfflineTraining(val skill: Skill?) : ClientMessage
}
