/*
 * Lists six weapon types as a plain enum with no extra data.
 */
package pl.pelnonor.model

enum class WeaponType { SWORD, AXE, BOW, CROSSBOW, WAND, STAFF }
