/*
 * Turns a top-banner configuration held as JSON into a Showcase and writes it back with toJson,
 * using the same keys in both directions. While reading, unknown, missing or malformed values are
 * replaced with defaults, so callers get a usable value instead of an error. The resulting object
 * is then queried: slidesToday picks the slides for a given app, device and GMT+3 calendar day,
 * and renewalDays decides whether the renewal note applies. Slide.showsOn and ShowcaseTap.from are
 * the helpers these paths rely on.
 */
package com.cytavex.tv.data.backend

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * إعدادات الشريط العلوي: وضع المصدر (mixed / mine / server) والبطاقات،
 * ورسالة التجديد، والرسالة المنبثقة عند الفتح. تُقرأ من JSON وتُكتب إليه.
 */
data class Showcase(
    val source: String = "mixed",
    val slides: List<Slide> = emptyList(),
    val note: RenewalNote? = null,
    val greeting: Greeting? = null,
) {
    /**
     * NONE holds every default at once: mixed mode, no slides, no note and no greeting.
     */
    companion object {
        val NONE = Showcase()
        private const val DAY_MS = 86_400_000L

        /**
         * Null or blank text gives NONE. runCatching also turns any exception from the JSONObject
         * constructor or from read into NONE.
         */
        fun parse(text: String?): Showcase =
            if (text.isNullOrBlank()) NONE else runCatching { read(JSONObject(text)) }.getOrDefault(NONE)

        @Throws(IOException::class)
        fun read(source: JSONObject): Showcase {
            // The mode is lowercased and checked against the three known values, so "MINE" becomes
            // "mine" and "auto" falls back to "mixed".
            val mode = source.word("banner_mode").lowercase().let { if (it in listOf("mixed", "mine", "server")) it else "mixed" }
            val slides = source.optJSONArray("banners").slides()

            val noteJson = source.optJSONObject("app_reminder")
            val note = noteJson?.let {
                // If the window is not a number, or is zero or negative, it becomes 5; "7" stays
                // 7.
                val window = it.word("days").toIntOrNull()?.takeIf { d -> d > 0 } ?: 5
                RenewalNote(
                    window,
                    it.word("message"),
                    it.word("button"),
                    it.word("whatsapp").filter(Char::isDigit),
                )
            }

            val popupJson = source.optJSONObject("launch_popup")
            // No popup is built unless it has a non-empty image or title. Otherwise greeting stays
            // null and toJson leaves out launch_popup.
            val greeting = popupJson
                ?.takeIf { it.word("image").isNotEmpty() || it.word("title").isNotEmpty() }
                ?.let {
                    // An unknown frequency falls back to "daily", and a non-numeric version later
                    // becomes 0.
                    val cadence = it.word("frequency").lowercase().let { c -> if (c in listOf("once", "daily", "always")) c else "daily" }
                    Greeting(
                        it.word("image"),
                        it.word("title"),
                        it.word("button"),
                        ShowcaseTap.from(it.word("action")),
                        it.word("target"),
                        cadence,
                        it.word("version").toLongOrNull() ?: 0L,
                    )
                }

            return Showcase(mode, slides, note, greeting)
        }

        /**
         * Entries that are not objects, or that have no image, are skipped. A non-numeric id
         * becomes 0. A start or end date that does not fit the yyyy-MM-dd shape becomes null,
         * which showsOn treats as no limit on that side.
         */
        private fun JSONArray?.slides(): List<Slide> {
            if (this == null) return emptyList()
            val out = mutableListOf<Slide>()
            for (i in 0 until length()) {
                val o = optJSONObject(i) ?: continue
                val picture = o.word("image")
                if (picture.isEmpty()) continue
                out += Slide(
                    id = o.word("id").toLongOrNull() ?: 0L,
                    picture = picture,
                    headline = o.word("title"),
                    line = o.word("subtitle"),
                    tap = ShowcaseTap.from(o.word("action")),
                    aim = o.word("target"),
                    caption = o.word("button"),
                    apps = o.optJSONArray("apps").words(),
                    screens = o.optJSONArray("devices").words(),
                    from = o.word("starts_on").takeIf { it.matching() },
                    until = o.word("ends_on").takeIf { it.matching() },
                )
            }
            return out
        }

        /**
         * A missing key or a JSON null gives "". Any other value goes through toString and is
         * trimmed, so the number 12 becomes "12".
         */
        private fun JSONObject.word(key: String): String =
            if (has(key) && !isNull(key)) opt(key)?.toString()?.trim().orEmpty() else ""

        /**
         * Entries are trimmed and lowercased, and nulls and blanks are dropped. slidesToday
         * compares its app and screen arguments against these lowercase values as they are, so
         * mixed-case arguments never match.
         */
        private fun JSONArray?.words(): List<String> =
            if (this == null) emptyList()
            else (0 until length()).mapNotNull { if (isNull(it)) null else opt(it)?.toString()?.trim()?.lowercase()?.takeIf(String::isNotEmpty) }

        /**
         * The pattern checks only the shape, so "9999-99-99" also passes.
         */
        private val DAY = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$")
        private fun String.matching(): Boolean = DAY.matcher(this).matches()

        /** تاريخ اليوم (yyyy-MM-dd) بتوقيت بغداد (GMT+3). */
        fun baghdadDay(millis: Long): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+03:00") }.format(Date(millis))
    }

    /** صحيح إلا في وضع `mine` حين تكون هناك بطاقات معروضة. */
    fun keepsNewest(showing: List<Slide>): Boolean =
        source != "mine" || showing.isEmpty()

    /** الأيام الكاملة المتبقية حتى نهاية الاشتراك إن كانت ضمن نافذة التذكير، وإلا null. */
    fun renewalDays(endSeconds: Long?, nowMillis: Long = System.currentTimeMillis()): Int? {
        // Without a note there is nothing to remind about, so the result is null.
        val cfg = note ?: return null
        val window = cfg.window
        if (endSeconds == null || endSeconds <= 0) return null
        // endSeconds is in seconds and is changed to milliseconds. Division rounds down: 3.5 days
        // left gives 3, which fits a window of 5. A subscription that has already ended gives
        // null.
        val left = endSeconds * 1000L - nowMillis
        if (left <= 0) return null
        val days = (left / DAY_MS).toInt()
        return days.takeIf { it <= window }
    }

    /** بطاقات اليوم لتطبيق وجهاز بعينهما؛ لا شيء في وضع `server`. */
    fun slidesToday(app: String, screen: String, nowMillis: Long = System.currentTimeMillis()): List<Slide> {
        // In server mode this method returns no slides at all.
        if (source == "server") return emptyList()
        // The day is taken in GMT+3, so a slide's dates match that calendar day whatever the
        // device's own time zone is.
        val day = baghdadDay(nowMillis)
        return slides.filter { app in it.apps && screen in it.screens && it.showsOn(day) }
    }

    /**
     * A null start or end date is written as JSON null. read turns that back into "", which fails
     * the pattern and so becomes null again.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("banner_mode", source)
        .put(
            "banners",
            JSONArray().also { out ->
                slides.forEach { s ->
                    out.put(
                        JSONObject()
                            .put("id", s.id)
                            .put("image", s.picture)
                            .put("title", s.headline)
                            .put("subtitle", s.line)
                            .put("action", s.tap.word)
                            .put("target", s.aim)
                            .put("button", s.caption)
                            .put("apps", JSONArray(s.apps))
                            .put("devices", JSONArray(s.screens))
                            .put("starts_on", s.from ?: JSONObject.NULL)
                            .put("ends_on", s.until ?: JSONObject.NULL),
                    )
                }
            },
        )
        .also { o ->
            note?.let { n ->
                o.put(
                    "app_reminder",
                    JSONObject()
                        .put("days", n.window)
                        .put("message", n.wording)
                        .put("button", n.caption)
                        .put("whatsapp", n.number),
                )
            }
            // The note and the greeting are written only when they are present, so reading the
            // result back gives null again for each missing one.
            greeting?.let { g ->
                o.put(
                    "launch_popup",
                    JSONObject()
                        .put("image", g.picture)
                        .put("title", g.headline)
                        .put("button", g.caption)
                        .put("action", g.tap.word)
                        .put("target", g.aim)
                        .put("frequency", g.cadence)
                        .put("version", g.edition),
                )
            }
        }
}
