package app.core

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.data.StreamSyncRepository
import app.model.ContentItem
import com.cytavex.tv.data.backend.ShowcaseTap
import model.TapTarget

/** Helpers of the showcase tap and the renewal row. */
object AppUtils {

    /** The item DetailFragment shows next; the same slot as app.util.AppUtils.selectedItem. */
    var selectedContent: ContentItem?
        get() = app.util.AppUtils.selectedItem
        set(value) {
            app.util.AppUtils.selectedItem = value
        }

    /** The manager of the screens' container; the same as app.util.AppUtils.fragmentManager. */
    fun hostFragmentManager(fragment: Fragment): FragmentManager = app.util.AppUtils.fragmentManager(fragment)

    /** The channel of [color] that starts at bit [shift], kept in place (e.g. shift 8 keeps green). */
    fun colorChannel(color: Int, shift: Int): Int = color and (0xFF shl shift)

    /**
     * The catalogue item a channel or title tap points at: [query] is a stream id or a name.
     * Null when nothing in the active playlist matches.
     */
    @JvmStatic
    suspend fun fetchContent(context: Context, query: String, tap: ShowcaseTap): ContentItem? {
        val target = TapTarget.of(tap, query)
        if (target.key.isEmpty()) return null
        val repository = StreamSyncRepository(context.applicationContext)
        // An id first, then a name: an exact name wins over the first partial match.
        for (type in target.types) {
            repository.getPlaylistItem(type, target.key)?.let { return it }
        }
        val items = repository.searchStreams(target.key, 50).filter { it.mediaType in target.types }
        return items.firstOrNull { it.name.equals(target.key, ignoreCase = true) } ?: items.firstOrNull()
    }
}
