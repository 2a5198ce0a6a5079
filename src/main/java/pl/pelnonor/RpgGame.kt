package pl.pelnonor

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import pl.pelnonor.client.GameState
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.net.ClientMessage
import pl.pelnonor.net.NetworkClient

/**
 * The client's start: built by the desktop launcher, it joins the art, the mirror of the server's
 * state and the connection.
 */
class RpgGame(
    private val serverUrl: String,
    private val characterName: String?,
    private val characterClass: CharacterClass?,
    val baseUrl: String?,
    val dev: Boolean,
) : ApplicationAdapter() {
    private lateinit var art: Art
    private lateinit var batch: SpriteBatch
    private lateinit var state: GameState
    private lateinit var net: NetworkClient

    override fun create() {
        art = Art()
        batch = SpriteBatch()
        state = GameState()
        net = NetworkClient(serverUrl).also { it.connect() }
        // A missing name goes to the server blank; its refusal comes back as GameState.loginError.
        net.send(ClientMessage.Login(characterName ?: "", characterClass ?: CharacterClass.KNIGHT))
    }

    override fun render() {
        state.process(net)
    }

    override fun dispose() {
        net.dispose()
        art.dispose()
        batch.dispose()
    }
}
