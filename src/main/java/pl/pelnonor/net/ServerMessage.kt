package pl.pelnonor.net

import kotlinx.serialization.Serializable

@Serializable
sealed interface ServerMessage
