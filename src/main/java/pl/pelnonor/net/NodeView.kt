package pl.pelnonor.net

import kotlinx.serialization.Serializable

/** Węzeł zasobu widoczny po stronie klienta. */
@Serializable
data class NodeView(val id: Int, val resource: String, val name: String, val x: Int, val y: Int, val available: Boolean)
