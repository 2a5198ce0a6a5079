package pl.pelnonor.desktop

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import pl.pelnonor.RpgGame
import pl.pelnonor.model.CharacterClass

/**
 * args: [characterName] [base-url] [class]
 */
fun main(args: Array<String>) {
    val name = args.getOrNull(0)
    val url = args.getOrNull(1)
    // Case-insensitive; an unknown class name throws instead of falling back to null.
    val cls = args.getOrNull(2)?.uppercase()?.let { CharacterClass.valueOf(it) }
    // A server set through the system property overrides the default and marks a dev run.
    val devServer = System.getProperty("zarethia.server")
    // Missing arguments pass through as null.
    val game = RpgGame(
        devServer ?: "wss://play.rpg-server.example/game",
        name,
        cls,
        url,
        devServer != null,
    )
    val config = Lwjgl3ApplicationConfiguration().apply {
        setTitle("Zarethia")
        setWindowIcon("icon-120.png", "icon-48.png", "icon-24.png")
        // Opens a 960x540 window, a 16:9 size.
        setWindowedMode(960, 540)
        useVsync(true)
    }
    Lwjgl3Application(game, config)
}
