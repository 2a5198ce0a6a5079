/*
 * Runs NetworkClient against the local server from startGameServer over a real WebSocket on an
 * unused port. One test logs in, waits for the welcome to fill a GameState, then has a second
 * login under the same name refused. The other test connects to a port where nothing listens and
 * waits for FAILED. Replies arrive on other threads, so await polls its condition every 20 ms for
 * up to 10 seconds. The conditions call GameState.process, so incoming messages are only applied
 * while a test waits.
 */
package pl.pelnonor.net

import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import pl.pelnonor.client.GameState
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.stubs.startGameServer

class NetworkClientTest {
    /**
     * Binding port 0 lets the system choose an unused port; the socket is closed at once so the
     * port can be reused by the caller.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    private fun await(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    @Test
    fun `a client logs in and a second login under the same name is refused`() {
        val port = freePort()
        val server = startGameServer(port)
        val first = NetworkClient("ws://localhost:$port/game")
        val second = NetworkClient("ws://localhost:$port/game")
        try {
            val state = GameState()
            // Sent before the socket opens: the message waits in the queue.
            first.send(ClientMessage.Login("Ala", CharacterClass.KNIGHT))
            first.connect()
            await("welcome") { state.process(first); state.me != null }
            assertEquals(NetworkClient.Status.CONNECTED, first.status)
            assertEquals("maps/start.txt", state.mapFile)
            assertEquals("knight", state.me!!.info.look)

            val other = GameState()
            second.connect()
            second.send(ClientMessage.Login("Ala", CharacterClass.PALADIN))
            await("refusal") { other.process(second); other.loginError != null }
            // The refusal text must name the character, and the second state never gets a player.
            assertTrue("Ala" in other.loginError!!)
            assertNull(other.me)
        } finally {
            // Runs in finally, so a failing assertion still closes both clients and stops the
            // server, whose port would otherwise stay bound.
            first.dispose()
            second.dispose()
            server.stop(0, 0)
        }
    }

    @Test
    fun `an unreachable server fails with its error`() {
        // The port came from a socket that is already closed, so nothing listens there, and
        // connect must end in FAILED with an error set.
        val net = NetworkClient("ws://localhost:${freePort()}/game")
        try {
            net.connect()
            await("failure") { net.status == NetworkClient.Status.FAILED }
            assertNotNull(net.error)
        } finally {
            net.dispose()
        }
    }
}
