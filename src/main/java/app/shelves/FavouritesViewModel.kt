/*
 * Builds the favourites screen state, which starts as Loading and is recomputed when refresh hands
 * work to LoadShelvesCoroutine in viewModelScope. Favourite keys are filtered by content type
 * prefix, reduced to ids and resolved through the repository, and addShelf drops empty shelves.
 * Unfavouriting updates the store, then refreshes.
 */
package app.shelves

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.browse.CategoryScreenState
import app.data.StreamSyncRepository
import app.data2.FavoritesStore
import app.data2.ResumeStore
import app.model.ContentItem
import app.model.ContentType
import app.model.Shelf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Favourites screen state: one shelf of favourites per content type. */
class FavouritesViewModel(app: Application) : AndroidViewModel(app) {
    val repository = StreamSyncRepository(app)
    private val favoritesStore = FavoritesStore.invoke(app)
    private val resumeStore = ResumeStore.invoke(app)

    /**
     * Public and mutable; favourites exposes the same flow read-only.
     */
    val shelves = MutableStateFlow<CategoryScreenState>(CategoryScreenState.Loading)
    val favourites: StateFlow<CategoryScreenState> = shelves.asStateFlow()

    fun refresh() {
        LoadShelvesCoroutine(this).run(viewModelScope)
    }

    /** Adds a shelf only when it has items. */
    fun addShelf(list: MutableList<Shelf>, id: String, title: String, items: List<ContentItem>) {
        if (items.isNotEmpty()) list.add(Shelf(id, title, items))
    }

    /** Favourite items of [type]; keys have the form "<TYPE>:<id>". */
    suspend fun loadFavourites(type: ContentType): List<ContentItem> {
        // With a type named MOVIE, key "MOVIE:42" yields id "42", while a bare "MOVIE:" is dropped
        // by the empty check.
        val prefix = type.name + ":"
        val ids = favoritesStore.favoriteKeys.value
            .filter { it.startsWith(prefix) }
            .map { it.substring(prefix.length) }
            .filter { it.isNotEmpty() }
        return repository.getStreamsByIds(type, ArrayList(ids))
    }

    fun unfavourite(item: ContentItem) {
        // The check keeps toggleFavorite from adding an item that was not a favourite; refresh
        // runs either way.
        if (favoritesStore.isFavorite(item)) favoritesStore.toggleFavorite(item)
        refresh()
    }

    /**
     * Items with no stored fraction read as 0.
     */
    fun progressOf(item: ContentItem): Float =
        resumeStore.getFractions()[ResumeStore.progressKey(item.id, item.mediaType)] ?: 0f
}
