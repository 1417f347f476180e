/*
 * Keeps the set of favorite items in private shared preferences and mirrors it in a StateFlow so
 * observers see every change. Each item maps to a key made of its type name, a colon and its id.
 * Toggling copies the current set, flips the key, publishes the new set, then persists it.
 */
package app.data2

import android.content.Context
import android.content.SharedPreferences
import app.model.ContentItem
import app.model.ContentType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FavoritesStore private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("apex.favorites", Context.MODE_PRIVATE)

    /**
     * The non-null default makes the !! hold; toSet copies the stored set into the flow's first
     * value.
     */
    private val keysFlow = MutableStateFlow(
        prefs.getStringSet(KEY, emptySet())!!.toSet(),
    )

    /** Read-only view of the favorite keys ("type:id"). */
    val favoriteKeys: StateFlow<Set<String>> = keysFlow.asStateFlow()

    fun isFavorite(item: ContentItem): Boolean =
        keysFlow.value.contains(keyFor(item.id, item.mediaType))

    fun toggleFavorite(item: ContentItem) {
        val key = keyFor(item.id, item.mediaType)
        val mutable = keysFlow.value.toMutableSet()
        // remove returns false when the key was absent, so an absent key is added and a present
        // one removed.
        if (!mutable.remove(key)) mutable.add(key)
        // Assigning a new set object lets collectors see the change.
        keysFlow.value = mutable
        prefs.edit().putStringSet(KEY, keysFlow.value).apply()
    }

    companion object {
        private const val KEY = "keys"

        private fun keyFor(id: String, type: ContentType): String = "${type.name}:$id"

        @Volatile
        private var instance: FavoritesStore? = null

        operator fun invoke(context: Context): FavoritesStore =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two stores.
                instance ?: FavoritesStore(context).also { instance = it }
            }

        fun instance(context: Context): FavoritesStore = invoke(context)
        fun of(context: Context): FavoritesStore = invoke(context)
    }
}
