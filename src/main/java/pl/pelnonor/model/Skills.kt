/*
 * Keeps mutable progress for every skill, starting from saved data and advanced by training.
 */
package pl.pelnonor.model

class Skills(saved: Map<Skill, SkillProgress> = emptyMap()) {
    /**
     * Saved entries are copied, so training never changes the caller's map, and any missing skill
     * starts at its own start level.
     */
    private val map: Map<Skill, SkillProgress> = Skill.entries.associateWith { s ->
        saved[s]?.copy() ?: SkillProgress(s.startLevel)
    }

    operator fun get(skill: Skill) = map.getValue(skill).level
    fun progress(skill: Skill) = map.getValue(skill)
    fun fraction(skill: Skill): Float {
        val p = map.getValue(skill)
        return p.points / skill.pointsToAdvance(p.level).coerceAtLeast(1).toFloat()
    }

    /** Adds points, auto-leveling. Returns the number of levels gained. */
    fun train(skill: Skill, points: Long): Int {
        val p = map.getValue(skill)
        p.points += points
        var gained = 0
        // One grant can cross several levels: Fishing at level 1 given 100 points pays 20 and then
        // 56, ends at level 3 with 24 points and returns 2.
        while (p.points >= skill.pointsToAdvance(p.level)) {
            p.points -= skill.pointsToAdvance(p.level)
            p.level++; gained++
        }
        return gained
    }

    fun snapshot(): Map<Skill, SkillProgress> = map.mapValues { it.value.copy() }
}
