package pl.pelnonor.net

import kotlinx.serialization.Serializable
import pl.pelnonor.model.Skill

/** Dane panelu Premium: status aktywnej subskrypcji oraz oferta. */
@Serializable
data class PremiumView(
    val remainingMs: Long,            // ile czasu Premium zostało
    val price: Int,                   // cena Premium
    val days: Int,                    // długość Premium w dniach
    val backpackSlots: Int,           // liczba miejsc w plecaku
    val depotSlots: Int,              // liczba miejsc w depozycie
    val destinations: List<TravelDestination>,
    val offlineTraining: Skill?,      // umiejętność trenowana offline (null = brak)
    val trainingBankMs: Long          // zgromadzony czas treningu
)
