/*
 * Holds the program's shared libGDX colours and maps class-name strings to a colour.
 */
package pl.pelnonor

import com.badlogic.gdx.graphics.Color

object Palette {
    /**
     * Each val is one mutable Color shared by all callers, so copy it before changing it.
     */
    val night     = Color.valueOf("202028")
    val stone     = Color.valueOf("E8E8E0")   // near-white text
    val frame     = Color.valueOf("A8A8B0")   // steel border
    val parchment = Color.valueOf("202028")   // dark parchment surface
    val muted     = Color.valueOf("707080")
    val gold      = Color.valueOf("C07000")
    val life      = Color.valueOf("D84030")
    val mana      = Color.valueOf("3870D0")
    val good      = Color.valueOf("208838")
    val bad       = Color.valueOf("C82828")
    val shade     = Color(0.1f, 0.1f, 0.15f, 0.5f)

    /**
     * Returns a new Color on each call. Matching is case-sensitive, and unknown names get a copy
     * of gray.
     */
    fun forClass(cls: String): Color = when (cls) {
        "knight"   -> Color.valueOf("B83A3A")
        "paladin"  -> Color.valueOf("6B8E3D")
        "druid"    -> Color.valueOf("3E8E5A")
        "sorcerer" -> Color.valueOf("5B3BA8")
        else       -> Color(Color.GRAY)
    }
}
