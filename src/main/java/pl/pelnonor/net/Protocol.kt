/*
 * Encodes and decodes client and server messages as JSON through one shared configuration, marking
 * each message's subtype in a "t" field so both sides decode each other's output.
 */
package pl.pelnonor.net

import kotlinx.serialization.json.Json

/** Współdzielony kodek protokołu. Polimorficzna serializacja z polem "t". */
object Protocol {
    val json = Json {
        // Lets decoding succeed when a message carries fields this side does not declare.
        ignoreUnknownKeys = true
        classDiscriminator = "t"
        encodeDefaults = true
    }
    fun encode(m: ClientMessage): String = json.encodeToString(ClientMessage.serializer(), m)
    fun encode(m: ServerMessage): String = json.encodeToString(ServerMessage.serializer(), m)
    fun decodeClient(text: String): ClientMessage = json.decodeFromString(ClientMessage.serializer(), text)
    fun decodeServer(text: String): ServerMessage = json.decodeFromString(ServerMessage.serializer(), text)
}
