package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.quest.QuestType

/** Wire snapshot of a quest's state. */
@Serializable
data class QuestView(
    val id: String,
    val type: QuestType,
    val title: String,
    val description: String,
    val objectives: List<ObjectiveView>,
    val complete: Boolean,
)
