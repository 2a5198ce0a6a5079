package pl.pelnonor.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Cienki klient WebSocket. Pracuje na własnym zakresie (Dispatchers.IO)
 * i komunikuje się z resztą programu tylko przez dwa konstrukty
 * bezpieczne wątkowo:
 *  - [inbox]  — kolejka przychodzących wiadomości serwera,
 *  - [outbox] — kanał wychodzących żądań gracza.
 */
class NetworkClient(private val url: String) {

    enum class Status { CONNECTING, CONNECTED, DISCONNECTED, FAILED }

    /** Wiadomości z serwera, w kolejce bezpiecznej wątkowo. */
    val inbox = ConcurrentLinkedQueue<ServerMessage>()

    @Volatile var status: Status = Status.CONNECTING
        private set

    @Volatile var error: String? = null
        private set

    /** Wychodzące wiadomości, wysyłane z dowolnego wątku. */
    internal val outbox = Channel<ClientMessage>(capacity = Channel.UNLIMITED)

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val client = HttpClient(OkHttp) { install(WebSockets) }

    fun connect() {
        scope.launch {
            try {
                client.webSocket(url) {
                    status = Status.CONNECTED
                    // Wysyłka i odbiór na osobnych korutynach.
                    launch {
                        // This loop runs as a child of the session, so it stops when the session
                        // ends.
                        for (msg in outbox) {
                            send(Frame.Text(Protocol.encode(msg)))
                        }
                    }
                    for (frame in incoming) {
                        // Frames other than text are dropped.
                        if (frame is Frame.Text) {
                            inbox.add(Protocol.decodeServer(frame.readText()))
                        }
                    }
                }
                // Reached when the server closes the session normally and the incoming loop ends.
                status = Status.DISCONNECTED
            } catch (e: Exception) {
                // Exception messages may be null, so the class name stands in.
                error = e.message ?: e::class.java.simpleName
                status = Status.FAILED
            }
        }
    }

    fun send(message: ClientMessage) {
        // The channel is unlimited, so trySend never fails for lack of space, and messages queued
        // before the connection opens are sent once it does.
        outbox.trySend(message)
    }

    fun dispose() {
        // Cancelling first stops the session loops before the client closes.
        scope.cancel()
        client.close()
    }
}
