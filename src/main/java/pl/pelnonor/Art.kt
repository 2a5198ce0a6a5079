/*
 * Loads one texture atlas and serves its regions as tile frames, looping and one-shot animations,
 * nine-patches, icons and a layered character sprite. For a map tile, callers take base frames
 * from groundOf, or the animated frame when that gives null, then any tall object from tallOf.
 * Several lazy caches keyed by name or hex string keep atlas lookups and colour parsing to the
 * first request. drawCharacter turns an Appearance plus a view name into layer names and draws
 * them bottom to top through drawPart, which picks a frame, crops it and tints it, then restores
 * the batch colour. dispose frees the atlas, after which no region from here should be drawn.
 */
package pl.pelnonor

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.TimeUtils
import pl.pelnonor.craft.StationType
import pl.pelnonor.model.Appearance
import pl.pelnonor.model.Cosmetics
import pl.pelnonor.model.Gender
import pl.pelnonor.net.AttackStyle
import pl.pelnonor.world.Direction
import pl.pelnonor.world.TileType

/**
 * All pixel-art sprites and 9-patches, loaded once from sprites/atlas.atlas.
 */
class Art : Disposable {
    /**
     * Built at construction, so Gdx.files must already be set up by a running libGDX application.
     */
    private val atlas = TextureAtlas(Gdx.files.internal("sprites/atlas.atlas"))

    /** All numbered frames of a name, or else its single region; a missing sprite is an error. */
    private fun frames(name: String): List<TextureRegion> {
        // Numbered regions come back ordered by index; only when none exist is the plain
        // un-numbered region used, and a name with neither throws IllegalStateException.
        val variants = atlas.findRegions(name).toList()
        if (variants.isNotEmpty()) return variants
        return listOf(atlas.findRegion(name) ?: error("Missing sprite $name"))
    }

    /**
     * Each frame lasts the given seconds; LOOP makes getKeyFrame wrap for any time, so callers can
     * pass an ever-growing clock.
     */
    private fun loop(name: String, seconds: Float): Animation<TextureRegion> =
        Animation(seconds, *frames(name).toTypedArray()).apply { playMode = Animation.PlayMode.LOOP }

    /** Ground frames by name, loaded on first use. */
    private val grounds = LinkedHashMap<String, List<TextureRegion>>()

    /**
     * The first request loads through frames, so an unknown ground name throws there; later
     * requests return the same cached list.
     */
    private fun ground(name: String): List<TextureRegion> = grounds.getOrPut(name) { frames(name) }

    /**
     * These load eagerly, so a missing one fails the constructor rather than the first draw.
     */
    val grass: List<TextureRegion> = frames("grass")
    val path: List<TextureRegion> = frames("path")
    val wall: List<TextureRegion> = frames("wall")
    val floor: List<TextureRegion> = frames("floor")
    val trees: List<TextureRegion> = frames("tree")

    /** Looping animated tiles. */
    val water = loop("water", 0.35f)
    private val bog = loop("bog", 0.45f)
    private val lava = loop("lava", 0.3f)
    private val portal = loop("portal", 0.15f)

    /** Ground frames under a tile; null for the animated tiles, which [animated] draws. */
    fun groundOf(t: TileType): List<TextureRegion>? = when (t) {
        // GRASS and TREE share the grass ground; the tree itself comes from tallOf, so a TREE tile
        // is grass under trees.
        TileType.GRASS, TileType.TREE -> grass
        TileType.PATH -> path
        TileType.WALL -> wall
        TileType.FLOOR -> floor
        TileType.FOREST, TileType.PINE -> ground("forest_floor")
        TileType.MUD, TileType.DEAD_TREE -> ground("mud")
        TileType.CAVE -> ground("cave")
        TileType.ROCK -> ground("rock")
        TileType.SAND, TileType.CACTUS -> ground("sand")
        TileType.ASH -> ground("ash")
        TileType.BASALT -> ground("basalt")
        TileType.SNOW, TileType.SNOW_PINE -> ground("snow")
        TileType.ICE -> ground("ice")
        TileType.JUNGLE, TileType.PALM -> ground("jungle")
        TileType.SEABED, TileType.CORAL, TileType.KELP -> ground("seabed")
        TileType.TOMB_FLOOR, TileType.SARCOPHAGUS -> ground("tomb_floor")
        TileType.SANDSTONE -> ground("sandstone")
        TileType.DEAD_GRASS, TileType.GRAVE, TileType.WITHERED_TREE -> ground("dead_grass")
        TileType.HELLSTONE, TileType.BONES -> ground("hellstone")
        TileType.STAIRS_DOWN -> ground("stairs_down")
        TileType.STAIRS_UP -> ground("stairs_up")
        // Null tells the caller to draw animated(t, time) instead of a static ground.
        TileType.WATER, TileType.BOG, TileType.LAVA, TileType.PORTAL -> null
    }

    /** The current frame of an animated tile; anything not bog, lava or portal is drawn as water. */
    fun animated(t: TileType, time: Float): TextureRegion = when (t) {
        // With bog lava at 0.3s per frame, time 1.0 gives frame index 3, wrapped by the frame
        // count.
        TileType.BOG -> bog.getKeyFrame(time)
        TileType.LAVA -> lava.getKeyFrame(time)
        TileType.PORTAL -> portal.getKeyFrame(time)
        else -> water.getKeyFrame(time)
    }

    /** Frames of the tall object standing on a tile, if it has one. */
    fun tallOf(t: TileType): List<TextureRegion>? = when (t) {
        // Tiles not listed have no tall object, and their ground from groundOf is all that is
        // drawn.
        TileType.TREE -> trees
        TileType.PINE -> ground("pine_dense")
        TileType.DEAD_TREE, TileType.WITHERED_TREE -> ground("dead_tree")
        TileType.CACTUS -> ground("cactus")
        TileType.SNOW_PINE -> ground("snow_pine")
        TileType.PALM -> ground("palm")
        TileType.CORAL -> ground("coral")
        TileType.KELP -> ground("kelp")
        TileType.SARCOPHAGUS -> ground("sarcophagus")
        TileType.GRAVE -> ground("grave")
        TileType.BONES -> ground("bones")
        else -> null
    }

    /** Shoreline overlays, one per side. */
    val shore: Map<Direction, TextureAtlas.AtlasRegion> = mapOf(
        Direction.UP to atlas.findRegion("shore_n"),
        Direction.DOWN to atlas.findRegion("shore_s"),
        Direction.LEFT to atlas.findRegion("shore_w"),
        Direction.RIGHT to atlas.findRegion("shore_e"),
    )

    val shadow: TextureRegion = atlas.findRegion("shadow")

    val target: TextureRegion = atlas.findRegion("target")
    val pixel: TextureRegion = atlas.findRegion("pixel")

    /**
     * These keep the default NORMAL play mode, so times past the end hold on the last frame rather
     * than wrapping.
     */
    val hit: Animation<TextureRegion> = Animation(0.08f, *frames("hit").toTypedArray())
    val slash: Animation<TextureRegion> = Animation(0.08f, *frames("slash").toTypedArray())
    val bite: Animation<TextureRegion> = Animation(0.08f, *frames("bite").toTypedArray())

    /** Looping projectile animations for the ranged attack styles. */
    private val projectiles = AttackStyle.entries.filter { it.ranged }.associateWith {
        // The region name is proj_ followed by the style's lowercased name; a ranged style with no
        // such frames makes construction throw.
        Animation(0.1f, *frames("proj_${it.name.lowercase()}").toTypedArray())
            .apply { playMode = Animation.PlayMode.LOOP }
    }

    /**
     * Null for melee styles, since only ranged styles have an entry.
     */
    fun projectile(style: AttackStyle, time: Float): TextureRegion? = projectiles[style]?.getKeyFrame(time)

    /**
     * Null when the atlas has no icon for the id, leaving the fallback to the caller.
     */
    fun itemIcon(id: String): TextureRegion? = atlas.findRegion("icon_$id")

    /** A resource node; its empty variant when not available. */
    fun node(resource: String, available: Boolean): TextureRegion? =
        atlas.findRegion(if (available) "node_$resource" else "node_${resource}_empty")

    /** Sprite for a crafting station. */
    fun station(type: StationType): TextureRegion? = atlas.findRegion("station_${type.name.lowercase()}")

    /** A UI sprite, or the plain pixel when the atlas lacks it. */
    fun ui(name: String): TextureRegion = atlas.findRegion("ui_$name") ?: pixel

    /**
     * Four-pixel borders on every side stay fixed while the centre stretches to the drawn size.
     */
    val panel = NinePatch(atlas.findRegion("panel"), 4, 4, 4, 4)

    val slot = NinePatch(atlas.findRegion("slot"), 4, 4, 4, 4)
    val button = NinePatch(atlas.findRegion("button"), 4, 4, 4, 4)
    val buttonGold = NinePatch(atlas.findRegion("button_gold"), 4, 4, 4, 4)

    /** Cosmetic catalogue read from data/appearance.json. */
    val cosmetics: Cosmetics = Cosmetics.fromJson(
        Gdx.files.internal("data/appearance.json").readString(),
    )

    /** Cached frames of each character layer. */
    private val layers = LinkedHashMap<String, List<TextureRegion>>()

    /**
     * Unlike frames, a missing name caches an empty list instead of throwing, which is what lets
     * drawPart skip absent layers.
     */
    private fun layer(name: String): List<TextureRegion> =
        layers.getOrPut(name) { atlas.findRegions(name).toList() }

    /** The top [rows] rows of a region, cached per region and row count. */
    private fun crop(region: TextureRegion, rows: Int): TextureRegion {
        // Region y 0 is the top row, so the crop keeps the top rows; for example a 16-row frame
        // with rows 10 keeps rows 0 to 9, and drawPart still stretches them over the full height
        // h.
        if (rows >= region.regionHeight) return region
        val key = region to rows
        return crops.getOrPut(key) { TextureRegion(region, 0, 0, region.regionWidth, rows) }
    }

    private val crops = LinkedHashMap<Pair<TextureRegion, Int>, TextureRegion>()

    /** Hair colours by id; white when the catalogue gives none. */
    private val tints: Map<String, Color> = cosmetics.hairColors.associate {
        // Color.valueOf parses the hex string; the white fallback leaves the layer's own colours
        // unchanged when multiplied.
        it.id to Color.valueOf(it.color ?: "FFFFFF")
    }

    /** Side-view creature animations, loaded on first use. */
    private val beasts = LinkedHashMap<String, Animation<TextureRegion>>()

    /**
     * One Color per hex string; callers only read it, as drawPart multiplies into tintScratch.
     */
    private val clothTints = LinkedHashMap<String, Color>()

    private fun clothTint(hex: String): Color = clothTints.getOrPut(hex) {
        // Example: 66CC33 parses to 0.4, 0.8, 0.2 and becomes 0.5, 1.0, 0.25.
        Color.valueOf(hex).apply {
            // Brighten by 1/0.8, clamped to 1.
            r = minOf(1f, r / 0.8f)
            g = minOf(1f, g / 0.8f)
            b = minOf(1f, b / 0.8f)
        }
    }

    /** Scratch colour for tinted layers. */
    private val tintScratch = Color()

    /** Draws one frame of a layer, cropped to [rows]; a layer missing from the atlas draws nothing. */
    private fun drawPart(
        frame: Int,
        rows: Int,
        batch: Batch,
        base: Color,
        flip: Boolean,
        x: Float,
        w: Float,
        y: Float,
        h: Float,
        layerName: String,
        tint: Color? = null,
        variant: Int = frame,
        sink: Float = 0f,
    ) {
        // variant is reduced modulo the frame count, so variant 5 over 4 frames draws frame 1;
        // coerceAtLeast(1) avoids dividing by zero, and an empty layer then gives null and
        // returns.
        val frames = layer(layerName)
        val whole = frames.getOrNull(variant % frames.size.coerceAtLeast(1)) ?: return
        val region = crop(whole, rows)
        // A tint multiplies the base colour channel by channel in the shared scratch colour, so
        // nothing is allocated per layer.
        batch.color = if (tint == null) base else tintScratch.set(base).mul(tint)
        // Flipping draws from x + w with negative width, mirroring the sprite inside the same box;
        // sink shifts the sprite along y.
        if (flip) batch.draw(region, x + w, y + sink, -w, h) else batch.draw(region, x, y + sink, w, h)
    }

    /**
     * A cached animation returns at once; a look with no side sprite returns null without caching,
     * so it is checked again on every call.
     */
    fun beast(look: String): Animation<TextureRegion>? {
        beasts[look]?.let { return it }
        if (atlas.findRegion("${look}_side") == null) return null
        return Animation(0.2f, *frames("${look}_side").toTypedArray()).also {
            it.playMode = Animation.PlayMode.LOOP
            beasts[look] = it
        }
    }

    /**
     * Layers are drawn in call order, each over the last: body, outfit, its two tinted cloth
     * layers, beard, hair or braid, hat, held item and its effect. base is copied because every
     * drawPart overwrites batch.color, and the original is put back at the end.
     */
    fun drawCharacter(
        batch: Batch,
        a: Appearance,
        view: String,
        frame: Int,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        flip: Boolean = false,
        rows: Int = CHARACTER_ROWS,
    ) {
        // A part the catalogue names but the atlas lacks just draws nothing.
        val base = batch.color.cpy()
        val outfit = cosmetics.outfit(a.outfit)
        // An unknown outfit counts as not a robe, so the body layer uses the pants variant.
        val robe = outfit?.robe ?: false
        val hat = cosmetics.hat(a.hat)
        val scheme = cosmetics.scheme(a.scheme)
        val hairTint = tints[a.hairColor] ?: Color.WHITE
        val female = a.gender == Gender.FEMALE
        // For example a female with skin s, a robe and view v draws bodyf_s_robe_v.
        drawPart(frame, rows,batch, base, flip, x, w, y, h, "${if (female) "bodyf" else "body"}_${a.skin}_${if (robe)
            "robe"
        else
            "pants"}_$view")
        // The outfit's base layer is never tinted; only the outfitp and outfitc layers take cloth
        // colours.
        drawPart(frame, rows,batch, base, flip, x, w, y, h, "outfit_${a.outfit}_$view")
        (scheme?.main ?: outfit?.torso)?.let { main ->
            drawPart(frame, rows,batch, base, flip, x, w, y, h, "outfitp_${a.outfit}_$view", clothTint(main))
        }
        (scheme?.trim ?: outfit?.chest ?: outfit?.torso)?.let { trim ->
            drawPart(frame, rows,batch, base, flip, x, w, y, h, "outfitc_${a.outfit}_$view", clothTint(trim))
        }
        // The beard layer is never looked up for the back view.
        if (a.beard && view != "back") drawPart(
            frame, rows,
            batch,
            base,
            flip,
            x,
            w,
            y,
            h,
            "beard_$view",
            hairTint
        )
        // Hair is skipped for bald or when the hat hides it; a female whose hat hides hair gets
        // the braid layer instead.
        if (a.hair != "bald" && hat?.hidesHair != true) {
            drawPart(frame, rows,batch, base, flip, x, w, y, h, "hair_${a.hair}_$view", hairTint)
        }
        if (female && hat?.hidesHair == true) {
            drawPart(frame, rows,batch, base, flip, x, w, y, h, "braid_$view", hairTint)
        }
        if (hat != null) drawPart(frame, rows, batch, base, flip, x, w, y, h, "hat_${hat.id}_$view")
        a.held?.let { slot ->
            val weaponSkin = cosmetics.weaponSkin(a.weaponSkin)?.takeIf { it.fits.isEmpty() || slot in it.fits }
            val shape = weaponSkin?.shape
            if (shape != null) {
                // A weapon shape replaces the plain held sprite and its tint layer.
                drawPart(frame, rows,
                    batch,
                    base,
                    flip,
                    x,
                    w,
                    y,
                    h,
                    "shape_${shape}_${slot}_$view")
            } else {
                drawPart(frame, rows,batch, base, flip, x, w, y, h, "held_${slot}_$view")
                // Without a skin colour the slot's default colour is used; with neither, no heldm
                // tint layer is drawn.
                val tint = weaponSkin?.color ?: cosmetics.weaponDefaults[slot]
                tint?.let {
                    drawPart(frame, rows,
                        batch,
                        base,
                        flip,
                        x,
                        w,
                        y,
                        h,
                        "heldm_${slot}_$view",
                        clothTint(it))
                }
            }
            weaponSkin?.effect?.let {
                // Effect cycles through four frames on a timer and sits lower on odd frames.
                val f = ((TimeUtils.millis() / FX_FRAME_MS) % 4).toInt()
                drawPart(frame, rows,
                    batch,
                    base,
                    flip,
                    x,
                    w,
                    y,
                    h,
                    "fx_${it}_${slot}_$view",
                    variant = f,
                    sink = if (frame % 2 == 1) h / 16 else 0f)
            }
        }
        // Restoring the copied colour keeps the last tint from leaking into whatever the batch
        // draws next.
        batch.color = base
    }

    /**
     * Disposing the atlas frees its textures, so every region, animation and nine-patch here
     * becomes unusable.
     */
    override fun dispose() = atlas.dispose()

    companion object {
        /** Default number of sprite rows drawn per character layer. */
        const val CHARACTER_ROWS = 16
        // Milliseconds each effect frame stays on screen in drawCharacter.
        const val FX_FRAME_MS = 140L
        const val CHARACTER_HEIGHT = 1f
    }
}
