package pl.pelnonor.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Catalogue of the wearable cosmetic slots, decoded from JSON, plus the class presets.
 */
@Serializable
data class Cosmetics(
    val skins: List<CosmeticOption>,
    val hairStyles: List<CosmeticOption>,
    val hairColors: List<CosmeticOption>,
    val outfits: List<CosmeticOption>,
    val hats: List<CosmeticOption>,
    val schemes: List<CosmeticOption> = emptyList(),
    val weaponSkins: List<CosmeticOption> = emptyList(),
    val weaponDefaults: Map<String, String> = emptyMap(),
    val presets: Map<String, Appearance>,
) {
    fun outfit(id: String) = outfits.firstOrNull { it.id == id }
    fun hat(id: String?) = id?.let { hats.firstOrNull { h -> h.id == id } }
    fun hairColor(id: String) = hairColors.firstOrNull { it.id == id }
    fun scheme(id: String?) = id?.let { s -> schemes.firstOrNull { it.id == s } }
    fun weaponSkin(id: String?) = id?.let { w -> weaponSkins.firstOrNull { it.id == w } }

    /**
     * Default appearance for a class. Female characters use the `<class>_female`
     * preset when one exists; otherwise the class preset with the female body.
     */
    fun default(c: CharacterClass, gender: Gender = Gender.MALE): Appearance {
        val key = c.name.lowercase()
        return if (gender == Gender.FEMALE) {
            // getValue throws when the class has no base preset, including for female characters
            // without a `_female` preset.
            presets["${key}_female"] ?: presets.getValue(key).copy(gender = Gender.FEMALE)
        } else {
            presets.getValue(key)
        }
    }

    /** The option behind every part of an appearance, keyed `"slot:id"`. */
    fun parts(a: Appearance): Map<String, CosmeticOption?> = buildMap {
        put("skin:${a.skin}", skins.firstOrNull { it.id == a.skin })
        put("hair:${a.hair}", hairStyles.firstOrNull { it.id == a.hair })
        put("hairColor:${a.hairColor}", hairColor(a.hairColor))
        // An NPC-only outfit maps to null, so problem() rejects it as unknown, just like a missing
        // id.
        put("outfit:${a.outfit}", outfit(a.outfit)?.takeIf { !it.npc })
        // Optional slots are left out when unset, so they cannot count as unknown parts.
        if (a.hat != null) put("hat:${a.hat}", hat(a.hat))
        if (a.scheme != null) put("scheme:${a.scheme}", scheme(a.scheme))
        if (a.weaponSkin != null) put("weapon:${a.weaponSkin}", weaponSkin(a.weaponSkin))
    }

    /**
     * Why [a] cannot be worn, or null when every part exists and no premium piece
     * is missing from [owned]. A `null` option means the id is unknown (or an NPC-only outfit).
     */
    fun problem(a: Appearance, owned: Set<String>): String? {
        val parts = parts(a)
        if (parts.values.any { it == null }) return "Unknown appearance."
        // Safe only because the earlier check returned on any null option. The first unowned
        // premium part decides the message, in slot insertion order: skin, hair, hair color,
        // outfit, hat, scheme, weapon.
        return parts.entries.firstOrNull { (key, option) -> option!!.premium && key !in owned }
            ?.let { (_, option) -> "${option!!.name} is a premium cosmetic." }
    }

    /** Resolve a `"slot:id"` ownership key back to its option. */
    fun byKey(key: String): CosmeticOption? {
        // limit = 2 keeps any further colons inside the id, so "hat:a:b" gives kind "hat" and id
        // "a:b". A key with no colon yields null.
        val (kind, id) = key.split(":", limit = 2).takeIf { it.size == 2 } ?: return null
        val list = when (kind) {
            "outfit" -> outfits
            "hat" -> hats
            "hair" -> hairStyles
            "hairColor" -> hairColors
            "skin" -> skins
            "scheme" -> schemes
            "weapon" -> weaponSkins
            else -> return null
        }
        return list.firstOrNull { it.id == id }
    }

    companion object {
        /**
         * Extra JSON fields are skipped instead of failing the decode. The missing list and map
         * fields fall back to empty.
         */
        private val json = Json { ignoreUnknownKeys = true }
        fun fromJson(text: String): Cosmetics = json.decodeFromString<Cosmetics>(text)
    }
}
