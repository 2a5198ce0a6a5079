/*
 * Runs the client's frame loop on libGDX. Each render applies queued server messages to GameState,
 * parses the tile map when the server names a new map file, starts a step for held movement keys,
 * and advances movers, animations and timed effects. It then draws the world under a camera
 * centred on the player and the HUD under a fixed screen camera. Input goes to an adapter
 * installed in create: Enter opens and sends chat, typed characters fill the chat line, and a left
 * click targets the entity on that tile and sends an Attack. create must run before render,
 * because the lateinit fields are set there.
 */
package pl.pelnonor

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector3
import kotlin.math.ceil
import kotlin.math.floor
import pl.pelnonor.client.GameState
import pl.pelnonor.model.CharacterClass
import pl.pelnonor.net.AttackStyle
import pl.pelnonor.net.ClientMessage
import pl.pelnonor.net.EntityKind
import pl.pelnonor.net.NetworkClient
import pl.pelnonor.world.Direction
import pl.pelnonor.world.TileMap
import pl.pelnonor.world.TileType

/**
 * The client's start: built by the desktop launcher, it joins the art, the mirror of the server's
 * state and the connection, draws the world and sends what the player does.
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
    private lateinit var font: BitmapFont
    /**
     * Shared by panelText and centered to measure text; a measurement is only valid until the next
     * setText.
     */
    private val layout = GlyphLayout()
    /**
     * The world camera follows the player and the screen camera stays put for the HUD. Both are
     * sized in window pixels by resize.
     */
    private val worldCamera = OrthographicCamera()
    private val screenCamera = OrthographicCamera()

    /**
     * Null until render parses the first map; walk and drawWorld return early while it is null.
     */
    private var map: TileMap? = null
    /**
     * The file name last parsed into map, compared with state.mapFile each frame so a map is
     * parsed once per name.
     */
    private var loadedMapFile = ""
    /**
     * Seconds since start, summed from frame deltas; it picks frames of animated tiles.
     */
    private var time = 0f

    /** The chat line being typed; null while the chat is closed. */
    private var chat: StringBuilder? = null

    override fun create() {
        art = Art()
        batch = SpriteBatch()
        state = GameState()
        font = BitmapFont()
        // The connection is opened before the login is sent; a missing class logs in as KNIGHT.
        net = NetworkClient(serverUrl).also { it.connect() }
        // A missing name goes to the server blank; its refusal comes back as GameState.loginError.
        net.send(ClientMessage.Login(characterName ?: "", characterClass ?: CharacterClass.KNIGHT))
        // Returning true marks an event as handled; each handler returns false for events it
        // ignores.
        Gdx.input.inputProcessor = object : InputAdapter() {
            override fun keyDown(keycode: Int): Boolean {
                // Chat stays unavailable until state.me exists, that is until the server's welcome
                // has built the local entity.
                if (state.me == null) return false
                val line = chat
                // Enter toggles the chat. With it closed, Enter opens an empty line; with it open,
                // Enter sends the line if it is not blank and closes it. Escape closes the chat
                // and drops the line; other keys are not consumed.
                when {
                    keycode == Input.Keys.ENTER && line == null -> chat = StringBuilder()
                    keycode == Input.Keys.ENTER && line != null -> {
                        if (line.isNotBlank()) net.send(ClientMessage.Chat(line.toString()))
                        chat = null
                    }
                    keycode == Input.Keys.ESCAPE -> chat = null
                    else -> return false
                }
                return true
            }

            override fun keyTyped(character: Char): Boolean {
                // Characters go only to an open chat line.
                val line = chat ?: return false
                // Backspace removes the last character, and coerceAtLeast keeps an empty line at
                // length zero. Other control characters, Enter among them, are not appended.
                if (character == '\b') line.setLength((line.length - 1).coerceAtLeast(0))
                else if (!character.isISOControl()) line.append(character)
                return true
            }

            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                // Only left clicks from a logged-in player pick a target.
                if (button != Input.Buttons.LEFT || state.me == null) return false
                // unproject turns window pixels, with y pointing down, into world pixels under the
                // player-centred camera. Flooring by TILE gives the tile, so world x -5 gives tile
                // -1 rather than 0.
                val at = worldCamera.unproject(Vector3(screenX.toFloat(), screenY.toFloat(), 0f))
                val tx = floor(at.x / TILE).toInt()
                val ty = floor(at.y / TILE).toInt()
                // Matches on each entity's logical tile, not its drawn position, and skips the
                // player's own entity; the first match wins.
                val hit = state.entities.values.firstOrNull {
                    it.info.id != state.myId && it.mover.tileX == tx && it.mover.tileY == ty
                }
                // A click on empty ground clears the target, and Attack is still sent, carrying
                // null.
                state.targetId = hit?.info?.id
                net.send(ClientMessage.Attack(state.targetId))
                return true
            }
        }
    }

    /**
     * Both cameras have y up and one unit per pixel, so a tile spans TILE pixels.
     */
    override fun resize(width: Int, height: Int) {
        worldCamera.setToOrtho(false, width.toFloat(), height.toFloat())
        screenCamera.setToOrtho(false, width.toFloat(), height.toFloat())
    }

    override fun render() {
        val delta = Gdx.graphics.deltaTime
        time += delta
        // Applies the queued server messages before anything reads state this frame.
        state.process(net)
        // The map is parsed only when the name changes, and the name is read as an internal asset
        // path.
        if (state.mapFile.isNotEmpty() && state.mapFile != loadedMapFile) {
            map = TileMap.parse(Gdx.files.internal(state.mapFile).readString())
            loadedMapFile = state.mapFile
        }
        // Steps start before the movers update, so a held key picks up the time a finished step
        // left over.
        walk()
        update(delta)
        Gdx.gl.glClearColor(Palette.night.r, Palette.night.g, Palette.night.b, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        batch.begin()
        drawWorld()
        // drawHud switches the projection inside the same batch run; SpriteBatch flushes what was
        // drawn under the world camera when the matrix changes.
        drawHud()
        batch.end()
    }

    private fun walk() {
        val me = state.me ?: return
        val map = map ?: return
        // There is no walking while the chat is open, so typing W or A does not move the player.
        if (chat != null) return
        fun held(a: Int, b: Int) = Gdx.input.isKeyPressed(a) || Gdx.input.isKeyPressed(b)
        // The first held key in this order wins, so holding up and right at once goes up.
        val dir = when {
            held(Input.Keys.UP, Input.Keys.W) -> Direction.UP
            held(Input.Keys.DOWN, Input.Keys.S) -> Direction.DOWN
            held(Input.Keys.LEFT, Input.Keys.A) -> Direction.LEFT
            held(Input.Keys.RIGHT, Input.Keys.D) -> Direction.RIGHT
            else -> return
        }
        // The blocking test passed to tryStep covers map objects and any other entity's logical
        // tile. Move is sent only when the local mover accepted the step, so the player moves at
        // once, and a later PositionCorrection from the server can snap the mover back.
        val stepped = me.mover.tryStep(dir, map) { x, y ->
            state.objectAt(x, y) ||
                state.entities.values.any { it !== me && it.mover.tileX == x && it.mover.tileY == y }
        }
        if (stepped) net.send(ClientMessage.Move(dir))
    }

    private fun update(delta: Float) {
        for (e in state.entities.values) {
            // stepMs is in milliseconds, so a 250 ms step gives the mover 0.25 seconds.
            e.mover.update(delta, e.info.stepMs / 1000f)
            e.animTime += delta
            // idle counts seconds since the entity last moved and stays at zero while it moves.
            e.idle = if (e.mover.isMoving) 0f else e.idle + delta
        }
        state.updateStrikes(delta)
        // A popup waits out its delay before its ttl starts to fall, and it is dropped once ttl
        // reaches zero. With delay 0.2 and ttl 1 it lives about 1.2 seconds.
        state.popups.removeAll {
            if (it.delay > 0) it.delay -= delta else it.ttl -= delta
            it.ttl <= 0
        }
        // Hit and level-up effects both end with the hit animation, since both are measured
        // against art.hit.
        state.effects.forEach { it.time += delta }
        state.effects.removeAll { art.hit.isAnimationFinished(it.time) }
        state.levelFx.forEach { it.time += delta }
        state.levelFx.removeAll { art.hit.isAnimationFinished(it.time) }
        // Bubble deadlines are wall-clock milliseconds, unlike the frame-time counters above.
        val now = System.currentTimeMillis()
        state.bubbles.values.removeAll { it.until < now }
    }

    private fun drawWorld() {
        val me = state.me ?: return
        val map = map ?: return
        // Centres on the middle of the player's drawn tile: visualX 3 gives 3.5 * 32 = 112 pixels.
        worldCamera.position.set((me.mover.visualX + 0.5f) * TILE, (me.mover.visualY + 0.5f) * TILE, 0f)
        worldCamera.update()
        batch.projectionMatrix = worldCamera.combined
        // Only tiles in view are drawn: the view's edges in tiles are rounded outwards and clamped
        // to the map. At x 112 in an 800-pixel window, x0 = floor(-288 / 32) = -9, which is
        // clamped to 0, and x1 = ceil(512 / 32) = 16.
        val x0 = floor((worldCamera.position.x - worldCamera.viewportWidth / 2) / TILE).toInt().coerceAtLeast(0)
        val x1 = ceil((worldCamera.position.x + worldCamera.viewportWidth / 2) / TILE).toInt().coerceAtMost(map.width - 1)
        val y0 = floor((worldCamera.position.y - worldCamera.viewportHeight / 2) / TILE).toInt().coerceAtLeast(0)
        val y1 = ceil((worldCamera.position.y + worldCamera.viewportHeight / 2) / TILE).toInt().coerceAtMost(map.height - 1)
        // Rows go from the top of the view downwards, so lower rows are drawn over higher ones.
        for (y in y1 downTo y0) for (x in x0..x1) {
            val t = map[x, y]
            // The frame is picked by position, so a ground's variants mix without flickering.
            val ground = art.groundOf(t)?.let { it[Math.floorMod(x * 31 + y * 17, it.size)] } ?: art.animated(t, time)
            batch.draw(ground, x * TILE, y * TILE, TILE, TILE)
            // A water tile gets one edge piece for each direction in art.shore whose neighbour is
            // not water.
            if (t == TileType.WATER) for ((d, edge) in art.shore) {
                if (map[x + d.dx, y + d.dy] != TileType.WATER) batch.draw(edge, x * TILE, y * TILE, TILE, TILE)
            }
            // Tall overlays use their own weights. At (2, 3) with three variants, 2 * 7 + 3 * 13 =
            // 53, and floorMod 3 gives variant 2.
            art.tallOf(t)?.let { batch.draw(it[Math.floorMod(x * 7 + y * 13, it.size)], x * TILE, y * TILE, TILE, TILE) }
        }
        // Nodes and stations are drawn only when Art has a region for them; a node's region can
        // depend on whether it is available.
        state.nodes.values.forEach { n -> art.node(n.resource, n.available)?.let { draw(it, n.x.toFloat(), n.y.toFloat()) } }
        state.stations.forEach { s -> art.station(s.type)?.let { draw(it, s.x.toFloat(), s.y.toFloat()) } }
        for (l in state.loot.values) {
            // The icon is taken from the first item, then the gold icon, then the plain pixel when
            // neither has art.
            val icon = l.view.items.firstOrNull()?.let { art.itemIcon(it) } ?: art.itemIcon("gold") ?: art.pixel
            // Loot still locked to someone else is drawn at 40% opacity, and the colour is reset
            // after each piece so the tint does not carry over.
            if (state.lockedForMe(l)) batch.setColor(1f, 1f, 1f, 0.4f)
            // A half-tile icon offset by a quarter tile sits centred in its tile.
            batch.draw(icon, (l.view.x + 0.25f) * TILE, (l.view.y + 0.25f) * TILE, TILE / 2, TILE / 2)
            batch.color = Color.WHITE
        }
        // Higher rows stand further back, so they are drawn first.
        val byRow = state.entities.values.sortedByDescending { it.mover.visualY }
        byRow.forEach { drawEntity(it) }
        drawStrikes()
        // Effects follow their entity's drawn position and are skipped once the entity is gone.
        state.effects.forEach { fx -> at(fx.entityId)?.let { (x, y) -> draw(art.hit.getKeyFrame(fx.time), x, y) } }
        // Level-up effects reuse the hit animation, tinted gold.
        batch.color = Palette.gold
        state.levelFx.forEach { fx -> at(fx.entityId)?.let { (x, y) -> draw(art.hit.getKeyFrame(fx.time), x, y) } }
        batch.color = Color.WHITE
        // Labels are drawn in a second pass so that no sprite covers a name or a bar.
        byRow.forEach { drawLabels(it) }
        for (p in state.popups) {
            if (p.delay > 0) continue
            val (x, y) = at(p.entityId) ?: continue
            // Alpha falls with ttl / life while the text rises by up to one tile. Halfway through,
            // alpha is 0.5 and the text has risen 16 pixels.
            font.setColor(p.color.r, p.color.g, p.color.b, p.ttl / p.life)
            centered(p.text, (x + 0.5f) * TILE, (y + 1) * TILE + 36 + (1 - p.ttl / p.life) * TILE)
        }
        for ((id, bubble) in state.bubbles) {
            val (x, y) = at(id) ?: continue
            // Bubbles start higher than popups: 44 pixels above the tile's top against 36.
            panelText(bubble.text, Palette.night, (x + 0.5f) * TILE, (y + 1) * TILE + 44, centre = true)
        }
        font.color = Color.WHITE
    }

    private fun drawEntity(e: GameState.Entity) {
        val x = e.mover.visualX
        val y = e.mover.visualY
        draw(art.shadow, x, y)
        // The target marker goes after the shadow and under the sprite.
        if (e.info.id == state.targetId) draw(art.target, x, y)
        val facing = e.mover.facing
        // Only LEFT is drawn mirrored; every other direction draws unflipped.
        val flip = facing == Direction.LEFT
        val appearance = e.info.appearance
        // A look without a side view is not cached by Art, so only entities without an
        // appearance look for one.
        val beast = if (appearance == null) art.beast(e.info.look) else null
        // Entities with an appearance use layered character art chosen by view. Others use a beast
        // animation found from their look, and with no art at all a pixel tinted by the class
        // colour.
        when {
            appearance != null -> {
                val view = when (facing) {
                    Direction.UP -> "back"
                    Direction.DOWN -> "front"
                    else -> "side"
                }
                // Walking alternates frames 1 and 2 every WALK_FRAME_SECONDS, and standing uses
                // frame 0. At animTime 0.4, 0.4 / 0.15 gives 2, 2 % 2 is 0, so frame 1 is shown.
                val frame = if (e.walking) 1 + (e.animTime / WALK_FRAME_SECONDS).toInt() % 2 else 0
                // The sprite is TILE wide and Art.CHARACTER_HEIGHT tiles tall, drawn from the
                // tile's bottom edge.
                art.drawCharacter(batch, appearance, view, frame, x * TILE, y * TILE, TILE, TILE * Art.CHARACTER_HEIGHT, flip)
            }
            beast != null -> {
                // A standing beast shows the animation's first frame.
                val frame = beast.getKeyFrame(if (e.walking) e.animTime else 0f)
                // Mirroring draws with a negative width from the tile's right edge, so the flipped
                // sprite stays on the same tile.
                if (flip) batch.draw(frame, (x + 1) * TILE, y * TILE, -TILE, TILE) else draw(frame, x, y)
            }
            else -> {
                batch.color = Palette.forClass(e.info.look)
                draw(art.pixel, x, y)
                batch.color = Color.WHITE
            }
        }
    }

    /** The name and, once hurt, the health bar over an entity. */
    private fun drawLabels(e: GameState.Entity) {
        val x = e.mover.visualX * TILE
        val y = e.mover.visualY * TILE
        // Player names take their class colour; every other kind is drawn in stone.
        font.color = if (e.info.kind == EntityKind.PLAYER) Palette.forClass(e.info.look) else Palette.stone
        centered(e.info.name, x + TILE / 2, y + TILE + 20)
        // At full health no bar is drawn.
        if (e.info.hp < e.info.maxHp) {
            bar(x + 2, y + TILE + 2, TILE - 4, 4f, e.info.hp.toFloat() / e.info.maxHp, Palette.life)
        }
    }

    private fun drawStrikes() {
        for (s in state.strikes) {
            // A strike whose target is gone is skipped.
            val (tx, ty) = at(s.targetId) ?: continue
            // Melee and bite play an animation on the target; every other style flies as a
            // projectile.
            when (s.style) {
                AttackStyle.MELEE -> draw(art.slash.getKeyFrame(s.time), tx, ty)
                AttackStyle.BITE -> draw(art.bite.getKeyFrame(s.time), tx, ty)
                else -> {
                    val (ax, ay) = at(s.attackerId) ?: continue
                    val region = art.projectile(s.style, s.time) ?: continue
                    // The projectile flies from the attacker and reaches the target at impact.
                    val k = (s.time / s.impact).coerceIn(0f, 1f)
                    val px = ax + (tx - ax) * k + 0.25f
                    val py = ay + (ty - ay) * k + 0.25f
                    batch.draw(region, px * TILE, py * TILE, TILE / 2, TILE / 2)
                }
            }
        }
    }

    private fun drawHud() {
        batch.projectionMatrix = screenCamera.combined
        val w = screenCamera.viewportWidth
        val h = screenCamera.viewportHeight
        state.stats?.let { s ->
            bar(10f, h - 22, 200f, 12f, s.hp.toFloat() / s.maxHp.coerceAtLeast(1), Palette.life)
            bar(10f, h - 40, 200f, 12f, s.mana.toFloat() / s.maxMana.coerceAtLeast(1), Palette.mana)
            font.color = Palette.stone
            font.draw(batch, "${s.hp}/${s.maxHp}", 216f, h - 10)
            font.draw(batch, "${s.mana}/${s.maxMana}", 216f, h - 28)
            font.draw(batch, "Level ${s.level}  ${s.experience}/${s.nextLevelExperience} XP", 10f, h - 48)
        }
        // Only the last LOG_LINES entries are shown, the newest lowest. Entry i is drawn (size -
        // i) lines up, so with six lines the first is drawn at 6 + 6 * 18 + 2 = 116 and the last
        // at 26.
        val lines = state.log.takeLast(LOG_LINES)
        if (lines.isNotEmpty()) {
            art.panel.draw(batch, 6f, 6f, 420f, lines.size * LINE + 12)
            lines.forEachIndexed { i, line ->
                font.color = line.color
                font.draw(batch, line.text, 12f, 6f + (lines.size - i) * LINE + 2)
            }
        }
        // The chat line sits above the log panel, with a bar after the text as a cursor.
        chat?.let { panelText("Say: $it|", Palette.night, 12f, lines.size * LINE + 44) }
        val notice = state.lastNotice
        // A notice stays on screen for NOTICE_MS after lastNoticeAt.
        if (notice != null && System.currentTimeMillis() - state.lastNoticeAt < NOTICE_MS) {
            panelText(notice.text, notice.color, w / 2, h - 70, centre = true)
        }
        state.loginError?.let { panelText(it, Palette.bad, w / 2, h / 2, centre = true) }
        // The status is shown only while not connected, and the error text is added only on
        // FAILED.
        if (net.status != NetworkClient.Status.CONNECTED) {
            val text = if (net.status == NetworkClient.Status.FAILED) "${net.status}: ${net.error}" else "${net.status}"
            panelText(text, Palette.bad, w / 2, h / 2 - 40, centre = true)
        }
        font.color = Color.WHITE
    }

    /** A line of text on the parchment panel. */
    private fun panelText(text: String, color: Color, x: Float, y: Float, centre: Boolean = false) {
        // The layout takes the font's colour when it is set.
        font.color = color
        layout.setText(font, text)
        val left = if (centre) x - layout.width / 2 else x
        // The panel pads the measured text by 6 pixels on each side, with its bottom a text height
        // and 6 pixels below y.
        art.panel.draw(batch, left - 6, y - layout.height - 6, layout.width + 12, layout.height + 12)
        font.draw(batch, layout, left, y)
    }

    private fun centered(text: String, x: Float, y: Float) {
        layout.setText(font, text)
        font.draw(batch, layout, x - layout.width / 2, y)
    }

    private fun bar(x: Float, y: Float, width: Float, height: Float, fill: Float, color: Color) {
        batch.color = Palette.shade
        batch.draw(art.pixel, x, y, width, height)
        batch.color = color
        // The fill is clamped to 0..1, so values above the max or below zero stay inside the
        // frame.
        batch.draw(art.pixel, x, y, width * fill.coerceIn(0f, 1f), height)
        batch.color = Color.WHITE
    }

    /** Draws a region over one tile, in tile coordinates. */
    private fun draw(region: TextureRegion, x: Float, y: Float) = batch.draw(region, x * TILE, y * TILE, TILE, TILE)

    /** Where an entity is drawn, in tiles; null once it is gone. */
    private fun at(id: Int): Pair<Float, Float>? = state.entities[id]?.let { it.mover.visualX to it.mover.visualY }

    override fun dispose() {
        // Closes the connection, then frees the resources made in create.
        net.dispose()
        art.dispose()
        batch.dispose()
        font.dispose()
    }

    private companion object {
        /**
         * Pixels per tile, used by both drawing and click-to-tile maths.
         */
        const val TILE = 32f
        const val WALK_FRAME_SECONDS = 0.15f
        const val LOG_LINES = 6
        /**
         * The pixel height of one log line.
         */
        const val LINE = 18f
        /**
         * How long a notice shows, in milliseconds.
         */
        const val NOTICE_MS = 3000L
    }
}
