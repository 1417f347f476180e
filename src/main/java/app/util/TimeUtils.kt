package app.util

import java.util.Locale

object TimeUtils {
    /** A duration as h:mm:ss, or m:ss under an hour; e.g. 3_725_000 ms gives "1:02:05". */
    fun format(ms: Long): String {
        val total = (ms / 1000).coerceAtLeast(0L)
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }
}
