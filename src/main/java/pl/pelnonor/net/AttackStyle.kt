package pl.pelnonor.net

/** Styl ataku; [ranged] oznacza atak z dystansu. */
enum class AttackStyle(val ranged: Boolean) {
    /**
     * Only ARROW, BOLT, FIRE, NATURE and DARK count as ranged; MELEE and BITE are close range.
     */
    MELEE(false), BITE(false),
    ARROW(true), BOLT(true), FIRE(true), NATURE(true), DARK(true)
}
