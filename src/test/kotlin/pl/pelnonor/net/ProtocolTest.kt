/*
 * Pins the JSON wire format of client and server messages. Each message is an object whose t field
 * names its type, with its fields after it in declaration order, and a message with no fields is
 * written as the tag alone. Decoding must give back an equal message, missing fields must take
 * their defaults, and an unknown tag must raise SerializationException.
 */
package pl.pelnonor.net

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.serialization.SerializationException
import pl.pelnonor.world.Direction

class ProtocolTest {
    @Test
    fun `messages round-trip under their t tags`() {
        val move = ClientMessage.Move(Direction.UP)
        // The exact string is checked, so the tag's place and the enum written by its name are
        // both part of the format.
        assertEquals("""{"t":"move","direction":"UP"}""", Protocol.encode(move))
        assertEquals(move, Protocol.decodeClient(Protocol.encode(move)))
        val damage = ServerMessage.Damage(targetId = 7, amount = 12)
        assertEquals("""{"t":"damage","targetId":7,"amount":12}""", Protocol.encode(damage))
        assertEquals(damage, Protocol.decodeServer(Protocol.encode(damage)))
        assertEquals("""{"t":"trade_accept"}""", Protocol.encode(ClientMessage.TradeAccept))
        assertEquals(ClientMessage.TradeAccept, Protocol.decodeClient("""{"t":"trade_accept"}"""))
    }

    @Test
    fun `missing fields take their defaults`() {
        assertEquals(ClientMessage.Chat("hi", global = false), Protocol.decodeClient("""{"t":"chat","text":"hi"}"""))
        // A withdraw with no count decodes with Int.MAX_VALUE, and a welcome with no mapFile gets
        // maps/start.txt.
        assertEquals(Int.MAX_VALUE, (Protocol.decodeClient("""{"t":"withdraw","depotIndex":2}""") as ClientMessage.Withdraw).count)
        val welcome = Protocol.decodeServer("""{"t":"welcome","yourId":1,"entities":[]}""") as ServerMessage.Welcome
        assertEquals("maps/start.txt", welcome.mapFile)
    }

    @Test
    fun `an unknown tag throws`() {
        assertFailsWith<SerializationException> { Protocol.decodeServer("""{"t":"no_such_thing"}""") }
        assertFailsWith<SerializationException> { Protocol.decodeClient("""{"t":"no_such_thing"}""") }
    }

    @Test
    fun `speed, skull and trade invite decode`() {
        // Tags such as speed and skull differ from the class names EntitySpeed and EntitySkull, so
        // a tag cannot be derived from its class name.
        assertEquals(ServerMessage.EntitySpeed(3, 200), Protocol.decodeServer("""{"t":"speed","id":3,"stepMs":200}"""))
        assertEquals(ServerMessage.EntitySkull(3, true), Protocol.decodeServer("""{"t":"skull","id":3,"skull":true}"""))
        assertEquals(ServerMessage.TradeInvite(5), Protocol.decodeServer("""{"t":"trade_invite","fromId":5}"""))
    }
}
