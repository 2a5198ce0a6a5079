package pl.pelnonor.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage {

    @Serializable @SerialName("quest_log")
    data class QuestLog(val quests: List<QuestView>) : ServerMessage

    @Serializable @SerialName("npc_dialog")
    data class NpcDialog(
        val npcId: Int,
        val npcName: String,
        val greeting: String,
        val offers: List<QuestView>,
        val turnIns: List<QuestView>,
        val shop: Boolean = false
    ) : ServerMessage
}
