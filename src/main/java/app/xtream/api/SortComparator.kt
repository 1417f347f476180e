package app.xtream.api

import androidx.room.util.TableInfo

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

            // Kinds 3 and 4 order identically: ascending by Int map key.
            3 -> return compareValues(
                (first as Map.Entry<Int, *>).key,
                (second as Map.Entry<Int, *>).key
            )
            4 -> return compareValues(
                (first as Map.Entry<Int, *>).key,
                (second as Map.Entry<Int, *>).key
            )
            // Kinds 5 and 6 order Room's table columns and indices by name.
            5 ->  return compareValues(
                (first as TableInfo.Column).name,
                (second as TableInfo.Column).name)
            6 ->  return compareValues(
                (first as TableInfo.Index).name,
                (second as TableInfo.Index).name)

            else -> return (first as Comparable<Any>).compareTo(second)
        }
    }
}
