package pl.pelnonor.model

import kotlinx.serialization.Serializable

/**
 * Item blueprint incl. stats ([ItemDefinition.stats]).
 */
@Serializable
data class ItemDefinition(
    val id: String,
    val name: String,
    val slot: EquipmentSlot? = null,
    val stats: Stats,
    val weaponType: WeaponType? = null,
    val twoHanded: Boolean = false,
    val requiredLevel: Int = 1,
    /** Classes allowed; empty = any class. */
    val classes: Set<CharacterClass> = emptySet(),
    /** Health restored on use; >0 makes the item consumable. */
    val heal: Int = 0,
    val mana: Int = 0,
    val price: Int = 0,
    /** Buff applied on use; null = none. */
    val boost: BoostType? = null,
    val boostMinutes: Int = 0,
    /** Strength of the [boost]. */
    val boostAmount: Int = 0,
    /** If set, the item is a tool of this kind; [toolLevel] = its level. */
    val tool: ToolKind? = null,
    val toolLevel: Int = 0,
    /** Recipe ids learned on use; non-empty makes the item consumable. */
    val teaches: List<String> = emptyList(),
    /** Projectile type for ranged weapons. */
    val ammo: WeaponType? = null,
    /** Items per purchase in a shop. */
    val shopCount: Int = 1,
) {
    /** Consumed on use: heals, restores mana, gives a boost or teaches recipes. */
    val consumable: Boolean get() = heal > 0 || mana > 0 || boost != null || teaches.isNotEmpty()

    /** Only weapons can be upgraded. */
    val upgradeable: Boolean get() = slot == EquipmentSlot.WEAPON

    /** Items without a slot as well as ammo stack - everything else not. */
    val stackable: Boolean get() = slot == null || slot == EquipmentSlot.AMMO

    /** Dwuręczna broń albo łuk/kusza - blokuje tarczę. */
    val blocksShield: Boolean
        get() = twoHanded || weaponType == WeaponType.BOW || weaponType == WeaponType.CROSSBOW

    /** Classes that may use the item: those in [classes] (all if empty) whose allowed weapons include [weaponType]. */
    fun allowedClasses(): List<CharacterClass> =
        CharacterClass.entries.filter { cc ->
            (classes.isEmpty() || cc in classes) && (weaponType == null || weaponType in cc.allowedWeapons)
        }
}
