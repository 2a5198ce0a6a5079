package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.model.BoostType

/** Aktywny booster w wiadomości (typ, pozostały czas ms, ewentualna wartość). */
@Serializable
data class BoostView(val type: BoostType, val remainingMs: Long, val amount: Int = 0)
