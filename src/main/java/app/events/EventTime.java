/*
 * Immutable value of ten fields: a time, then two groups of a Timeline, an index, a MediaPeriodId key and a
 * position, then a duration. equals compares these fields one by one, and hashCode hashes the same
 * fields.
 */
package app.events;

import androidx.media3.common.Timeline;

import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.base.Objects;

import java.util.Arrays;

public final class EventTime {

    public final long a;
    public final Timeline b;
    public final int c;
    public final MediaSource.MediaPeriodId d;
    public final long e;
    public final Timeline f;
    public final int g;
    public final MediaSource.MediaPeriodId h;
    public final long i;
    public final long j;

    public EventTime(
        final long time,
        final Timeline first,
        final int firstIndex,
        final MediaSource.MediaPeriodId firstKey,
        final long firstPosition,
        final Timeline second,
        final int secondIndex,
        final MediaSource.MediaPeriodId secondKey,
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
        // Only another EventTime can be equal, and null or any other type returns false.
        if (o == null || EventTime.class != o.getClass()) {
            return false;
        }
        final EventTime other = (EventTime) o;
        // Primitive fields are compared with ==, and the Timeline and MediaPeriodId fields with
        // Objects.equal.
        return a == other.a
            && Objects.equal(b, other.b)
            && c == other.c
            && Objects.equal(d, other.d)
            && e == other.e
            && Objects.equal(f, other.f)
            && g == other.g
            && Objects.equal(h, other.h)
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
