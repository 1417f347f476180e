/*
 * Immutable value of ten fields: a time, then two groups of a T_2, an index, a B_2 key and a
 * position, then a duration. equals compares these fields one by one, and hashCode hashes the same
 * fields.
 */
package d0;

import V.T_2;

import o0.B_2;

import theme.ThemeColors;

import java.util.Arrays;

public final class a_2 {

    public final long a;
    public final T_2 b;
    public final int c;
    public final B_2 d;
    public final long e;
    public final T_2 f;
    public final int g;
    public final B_2 h;
    public final long i;
    public final long j;

    public a_2(
        final long time,
        final T_2 first,
        final int firstIndex,
        final B_2 firstKey,
        final long firstPosition,
        final T_2 second,
        final int secondIndex,
        final B_2 secondKey,
        final long secondPosition,
        final long duration
    ) {
        this.a = time;
        this.b = first;
        this.c = firstIndex;
        this.d = firstKey;
        this.e = firstPosition;
        this.f = second;
        this.g = secondIndex;
        this.h = secondKey;
        this.i = secondPosition;
        this.j = duration;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Only another a_2 can be equal, and null or any other type returns false.
        if (o == null || a_2.class != o.getClass()) {
            return false;
        }
        final a_2 other = (a_2) o;
        // Primitive fields are compared with ==, and the T_2 and B_2 fields with
        // ThemeColors.areEqual.
        return a == other.a
            && ThemeColors.areEqual(b, other.b)
            && c == other.c
            && ThemeColors.areEqual(d, other.d)
            && e == other.e
            && ThemeColors.areEqual(f, other.f)
            && g == other.g
            && ThemeColors.areEqual(h, other.h)
            && i == other.i
            && j == other.j;
    }

    @Override
    public final int hashCode() {
        // Fields are boxed and combined as 31*h plus each element's hash, starting from 1, and a
        // null counts as 0. A Long's element hash is (int)(v ^ v>>>32), so a time of 5 contributes
        // 5.
        return Arrays.hashCode(new Object[] {
            a,
            b,
            c,
            d,
            e,
            f,
            g,
            h,
            i,
            j
        });
    }
}
