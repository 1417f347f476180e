package app.xtream.api

import app.ordering.KeyedEntry
import app.ordering.KeyedRecord
import app.recycler.OrderedItem
import app.recycler.RecyclerTask

/** Several orderings in one class; [sortKind] selects which one applies. */
class SortComparator(val sortKind: Int) : Comparator<Any> {
    /**
     * Arguments are cast to the type sortKind expects; a mismatch throws ClassCastException.
     */
    override fun compare(first: Any, second: Any): Int {
        // Any other sortKind falls back to natural ordering, so elements must be mutually
        // Comparable.
        when (sortKind) {
            // Strings as numbers; non-numeric ones sort last
            0 -> {
                // Int.MAX_VALUE puts non-numbers after all numbers; a string equal to
                // Int.MAX_VALUE ties with them.
                var k1 = (first as String).toIntOrNull() ?: Int.MAX_VALUE
                var k2 = (second as String).toIntOrNull() ?: Int.MAX_VALUE
                return compareValues(k1, k2) }

            1 -> { return (first as OrderedItem).order - (second as OrderedItem).order }
            // Tasks without a view last, then urgent first, then higher priority, then nearer
            2 -> {
                var first = first as RecyclerTask
                var second = second as RecyclerTask
                // True when exactly one of the two tasks has no view.
                return if (first.view == null != (second.view == null)) {
                    if (first.view == null) 1 else -1
                } else if (first.urgent == second.urgent) {
                    if (second.priority - first.priority != 0) { second.priority - first.priority }
                    else if (first.distance - second.distance != 0) { first.distance - second.distance }
                    else 0
                } else if (!first.urgent) 1
                else -1
            }
            // Kinds 3 and 4 order identically: ascending by Int map key.
            3 -> return compareValues(
                (first as Map.Entry<Int, *>).key,
                (second as Map.Entry<Int, *>).key
            )
            4 -> return compareValues(
                (first as Map.Entry<Int, *>).key,
                (second as Map.Entry<Int, *>).key
            )
            5 ->  return compareValues(
                (first as KeyedEntry).key,
                (second as KeyedEntry).key)
            6 ->  return compareValues(
                (first as KeyedRecord).key,
                (second as KeyedRecord).key)

            else -> return (first as Comparable<Any>).compareTo(second)
        }
    }
}
