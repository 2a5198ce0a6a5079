package pl.pelnonor.net

import kotlinx.serialization.Serializable

/** Cel do wykonania: opis oraz bieżąca i wymagana wartość postępu. */
@Serializable data class ObjectiveView(val text: String, val current: Int, val required: Int)
