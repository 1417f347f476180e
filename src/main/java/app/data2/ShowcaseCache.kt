package app.data2

import android.content.Context
import android.content.ContextWrapper
import com.cytavex.tv.data.backend.Showcase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Cache + accessors for the provider showcase payload and contacts stored in the `showcase` prefs. */
object ShowcaseCache {
    /** Bumped whenever a changed showcase payload is stored. */
    val showcaseVersion = MutableStateFlow(0L)
    /**
     * Read-only view for observers. Bumps go through showcaseVersion.
     */
    val versionFlow = showcaseVersion.asStateFlow()
    val codes = LinkedHashSet<String>()

    /** The stored contacts map of a provider code; empty when absent or unreadable. */
    fun getContacts(context: Context, code: String?): Map<String, String> {
        // A null or blank code returns an empty map without reading prefs.
        if (code == null || code.isBlank()) return emptyMap()
        return runCatching {
            val prefs = context.applicationContext.getSharedPreferences("showcase", Context.MODE_PRIVATE)
            // Same key shape as PlaylistStore.saveProvider, e.g. " AbC " becomes "c_abc".
            val raw = prefs.getString("c_" + code.trim().lowercase(), null) ?: return emptyMap()
            val json = JSONObject(raw)
            buildMap {
                for (key in json.keys()) {
                    // Values are trimmed, and empty results are dropped.
                    json.optString(key).trim().takeIf { it.isNotEmpty() }?.let { put(key, it) }
                }
            }
        }.getOrDefault(emptyMap())
    }

    /** The pref key a provider's showcase payload (content + colours) is cached under. */
    fun showcasePrefKey(code: String): String = "s_" + code.trim().lowercase()

    /** The cached showcase of a provider code, or [Showcase.NONE] when absent or unreadable. */
    fun loadShowcase(wrapper: ContextWrapper, code: String?): Showcase {
        // Parse or read failures also yield Showcase.NONE, so callers never see an exception.
        if (code != null && !code.isBlank()) {
            return runCatching {
                Showcase.parse(
                    wrapper.applicationContext.getSharedPreferences("showcase", Context.MODE_PRIVATE)
                        .getString(showcasePrefKey(code), null)
                )
            }.getOrDefault(Showcase.NONE)
        }
        return Showcase.NONE
    }

    /** Today's date as yyyy-MM-dd. */
    fun currentDateString(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis()))
}
