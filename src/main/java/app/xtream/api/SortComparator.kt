package app.xtream.api

import androidx.room.util.TableInfo.Column as KeyedEntry
import androidx.room.util.TableInfo.Index as KeyedRecord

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
                (first as KeyedEntry).key,
                (second as KeyedEntry).key)
            6 ->  return compareValues(
                (first as KeyedRecord).key,
                (second as KeyedRecord).key)

            else -> return (first as Comparable<Any>).compareTo(second)
        }
    }
}

/** A column's or an index's name, the key these orderings sort on. */
private val KeyedEntry.key: String get() = name
private val KeyedRecord.key: String get() = name
