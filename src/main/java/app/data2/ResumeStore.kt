/*
 * Persists watch progress as one JSON array string in private shared preferences. loadProgress
 * parses that string into Progress entries. getPosition and removeProgress read the whole list,
 * and removeProgress writes it back through saveProgress. getFractions derives a map of watched
 * fractions per key and caches it until the next saveProgress clears the cache. Both methods are
 * synchronized on the store.
 */
package app.data2

import android.content.Context
import android.content.SharedPreferences
import app.model.ContentItem
import app.model.ContentType
import org.json.JSONArray
import org.json.JSONObject

class ResumeStore private constructor(context: Context) {
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("apex.resume", Context.MODE_PRIVATE)

    /** Reads the saved progress entries; entries with an unknown type are skipped. */
    fun loadProgress(): List<Progress> {
        // A missing key or malformed JSON both yield an empty list instead of throwing.
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        val array = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val obj = array.optJSONObject(i) ?: continue
                // valueOf throws for an unknown name; runCatching turns that into a skipped entry.
                val type = runCatching { ContentType.valueOf(obj.optString("type")) }.getOrNull()
                    ?: continue
                add(
                    Progress(
                        id = obj.optString("id"),
                        type = type,
                        name = obj.optString("name"),
                        imageUrl = obj.optString("image").ifBlank { null },
                        url = obj.optString("url"),
                        positionMs = obj.optLong("pos"),
                        durationMs = obj.optLong("dur"),
                        updatedAt = obj.optLong("at"),
                        parentId = obj.optString("parent").ifBlank { null },
                    ),
                )
            }
        }
    }

    fun getPosition(item: ContentItem): Long =
        loadProgress().firstOrNull { it.id == item.id && it.type == item.mediaType }?.positionMs ?: 0L

    /** Removes any saved position for [item]. */
    fun removeProgress(item: ContentItem) {
        // Rewrites the filtered list through saveProgress, which also drops the fraction cache.
        saveProgress(loadProgress().filter { !(it.id == item.id && it.type == item.mediaType) })
    }

    /** Map of "type:id" -> 0..1 watched fraction, cached until the next save. */
    @Volatile
    private var progressCache: HashMap<String, Float>? = null

    @Synchronized
    fun getFractions(): Map<String, Float> =
        progressCache ?: HashMap<String, Float>().also { map ->
            fun putIfAbsent(key: String, fraction: Float) {
                // Earlier entries win, so list order decides which fraction a shared key keeps.
                if (map[key] == null) map[key] = fraction
            }
            for (p in loadProgress()) {
                // For example, 30000 ms watched of 120000 ms gives 0.25; a zero duration gives 0,
                // and the entry is skipped.
                val fraction = if (p.durationMs > 0) {
                    (p.positionMs.toFloat() / p.durationMs.toFloat()).coerceIn(0f, 1f)
                } else 0f
                if (fraction <= 0f) continue

                putIfAbsent(progressKey(p.id, p.type), fraction)

                val parentId = p.parentId?.ifBlank { null }
                if (parentId != null) {
                    // The parent's key gets the first listed child's fraction unless an earlier
                    // entry already set it.
                    putIfAbsent(progressKey(parentId, p.type), fraction)
                }
            }
            // The cache is stored only after the map is complete.
            progressCache = map
        }

    /** Forgets every stored resume position. */
    fun clearHistory() = saveProgress(emptyList())

    /** Persists [list] in order. */
    @Synchronized
    fun saveProgress(list: List<Progress>) {
        // Clearing the cache first makes the next getFractions reread the new list.
        progressCache = null
        val array = JSONArray()
        for (p in list) {
            array.put(
                JSONObject()
                    .put("id", p.id)
                    .put("type", p.type.name)
                    .put("name", p.name)
                    .put("image", p.imageUrl ?: "")
                    .put("url", p.url)
                    .put("pos", p.positionMs)
                    .put("dur", p.durationMs)
                    .put("at", p.updatedAt)
                    .put("parent", p.parentId ?: ""),
            )
        }
        // apply updates the in-memory preferences at once, so a following loadProgress sees the
        // new list.
        prefs.edit().putString(KEY, array.toString()).apply()
    }

    companion object {
        private const val KEY = "progress"

        fun progressKey(id: String, type: ContentType): String = "${type.name}:$id"

        @Volatile
        private var instance: ResumeStore? = null

        operator fun invoke(context: Context): ResumeStore =
            instance ?: synchronized(this) {
                instance ?: ResumeStore(context).also { instance = it }
            }

        fun instance(context: Context): ResumeStore = invoke(context)
        fun get(context: Context): ResumeStore = invoke(context)
        fun getInstance(context: Context): ResumeStore = invoke(context)
    }
}
