package pl.pelnonor.model

/**
 * Stacks hold at most 100. Stackable items fit if partial stacks' free room plus 100 per empty
 * slot covers the count, e.g. stacks of 70 and 90 with one free slot give 30+10+100 = 140.
 */
fun List<Item>.canFit(item: Item, slots: Int): Boolean =
    if (!item.definition.stackable) size < slots
    else filter { it.sameKind(item) }.sumOf { 100 - it.count } + (slots - size) * 100 >= item.count

/** Adds a stack, merging into partial stacks first. False = bag full (nothing added). */
fun MutableList<Item>.addStacked(item: Item, slots: Int): Boolean {
    // The fit check runs first, so a full bag returns false with the list untouched.
    if (!canFit(item, slots)) return false
    if (!item.definition.stackable) { add(item); return true }
    var left = item.count
    for (i in indices) {
        if (left == 0) break
        val s = this[i]
        if (s.sameKind(item) && s.count < 100) {
            val add = minOf(left, 100 - s.count)
            this[i] = s.copy(count = s.count + add)
            left -= add
        }
    }
    // Leftover is split into new stacks of at most 100, e.g. 250 becomes 100, 100, 50.
    while (left > 0) { val add = minOf(left, 100); add(item.copy(count = add)); left -= add }
    return true
}

fun List<Item>.countKind(item: Item): Int = filter { it.sameKind(item) }.sumOf { it.count }

/** Removes [n] matching items (consumes across stacks). False if not enough. */
fun MutableList<Item>.removeKind(item: Item, n: Int): Boolean {
    // Bails out before changing anything, so a failed removal never leaves a partial take.
    if (countKind(item) < n) return false
    var left = n
    // Walks backwards so removeAt does not shift indices still to be visited; the newest stacks
    // are consumed first.
    for (i in indices.reversed()) {
        if (left == 0) break
        val s = this[i]
        if (s.sameKind(item)) {
            val take = minOf(left, s.count)
            if (take == s.count) removeAt(i) else this[i] = s.copy(count = s.count - take)
            left -= take
        }
    }
    return true
}

fun Item.sameKind(o: Item) = definition.id == o.definition.id && tier == o.tier && upgrade == o.upgrade
