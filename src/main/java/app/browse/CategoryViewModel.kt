package app.browse

import android.app.Application
import app.R
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.data.StreamSyncRepository
import app.data2.FavoritesStore
import app.data2.PlaylistStore
import app.data2.PinStore
import app.data2.ResumeStore
import app.model.Category
import app.model.ContentItem
import app.model.ContentType
import app.model.Shelf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the browse screen state for one content type; the state starts as Empty, so the first
 * screen of any type starts a load, and only the screen's load and loadSections replace it.
 */
class CategoryViewModel(app: Application) : AndroidViewModel(app) {

    val repository = StreamSyncRepository(app)
    val favoritesStore = FavoritesStore.invoke(app)
    private val pinStore = PinStore.invoke(app)
    val resumeStore = ResumeStore.invoke(app)
    internal val _uiState = MutableStateFlow<CategoryScreenState>(CategoryScreenState.Empty)
    val uiState: StateFlow<CategoryScreenState> = _uiState.asStateFlow()

    var contentType: ContentType = ContentType.LIVE

    var categories: List<Category> = emptyList()
    var counts: Map<String, Int> = emptyMap()

    // Builds the favourites shelf, one shelf per category that has streams and an
    // "other" shelf, each holding at most SAMPLE_LIMIT items, and publishes them.
    internal suspend fun loadSections() {
        val ctx = getApplication<Application>()
        val hideAdult = pinStore.prefs.getBoolean("hide_adult", false)
        val shelves = mutableListOf<Shelf>()
        // Favourite keys have the form "<TYPE>:<id>"; only ids of the current type are kept.
        val favouriteSample = favoritesStore.favoriteKeys.value.mapNotNull { key ->
            val colon = key.indexOf(':')
            // A colon at index 0 or none at all means no type prefix, so keys like ":12" or "12"
            // are dropped.
            if (colon <= 0) return@mapNotNull null
            if (key.substring(0, colon) != contentType.name) return@mapNotNull null
            // Example: with contentType LIVE, "LIVE:42" yields "42", "VOD:42" is dropped, and "LIVE:"
            // is dropped because its id is empty.
            key.substring(colon + 1).takeIf { it.isNotEmpty() }
        }
        val items = repository.getStreamsByIds(contentType, ArrayList(favouriteSample))
        if (items.isNotEmpty()) {
            shelves.add(
                Shelf(
                    id = "favourites",
                    title = ctx.getString(R.string.nav_favourites),
                    items = items.take(SAMPLE_LIMIT),
                    totalCount = items.size,
                    openable = false
                )
            )
        }

        categories.forEach { category ->
            if (hideAdult) {
                // Names are compared token by token, so a keyword matches only a whole word, never
                // part of a longer one.
                val nameTokens = category.name.lowercase().split(PinStore.NON_ALPHANUMERIC).filter { it.isNotBlank() }
                if (nameTokens.any { it in PinStore.ADULT_KEYWORDS }) return@forEach
            }
            val total = counts[category.id] ?: 0
            // Categories absent from counts are treated as empty and are skipped without a stream
            // query.
            if (total == 0) return@forEach
            val items = repository.getStreamsFor(contentType, category.id, SAMPLE_LIMIT)
            shelves.add(
                Shelf(
                    id = "cat:${category.id}",
                    title = category.name,
                    items = items,
                    totalCount = total,
                    openable = total > SAMPLE_LIMIT,
                    categoryId = category.id,
                    mediaType = contentType
                )
            )
        }

        val accountId = PlaylistStore(ctx).getActivePlaylist()?.id
        // With no active account the "other" shelf is skipped and no count query runs.
        val otherTotal = if (accountId == null) 0 else repository.streamDao.countUncategorized(accountId, contentType.name)
        if (otherTotal > 0) {
            val items = repository.getStreamsFor(contentType, null, SAMPLE_LIMIT)
            shelves.add(
                Shelf(
                    id = "other",
                    title = ctx.getString(R.string.browse_other_content),
                    items = items,
                    totalCount = otherTotal,
                    openable = otherTotal > SAMPLE_LIMIT,
                    categoryId = null,
                    mediaType = contentType
                )
            )
        }

        // Shelf order is favourites, then categories in list order, then "other".
        val ordered = shelves.toList()
        _uiState.value = if (ordered.isEmpty()) CategoryScreenState.Empty else CategoryScreenState.Success(ordered)
    }

    fun loadIfEmpty() {
        if (_uiState.value !is CategoryScreenState.Success) {
            viewModelScope.launch { loadSections() }
        }
    }

    /** Rebuilds shown shelves, e.g. after favourites changed on another screen. */
    fun refresh() {
        if (_uiState.value is CategoryScreenState.Success) {
            viewModelScope.launch { loadSections() }
        }
    }

    fun toggleFavourite(item: ContentItem) {
        favoritesStore.toggleFavorite(item)
        viewModelScope.launch { loadSections() }
    }

    fun isFavourite(item: ContentItem): Boolean = favoritesStore.isFavorite(item)

    fun progressOf(item: ContentItem): Float =
        resumeStore.getFractions()[ResumeStore.progressKey(item.id, item.mediaType)] ?: 0f

    private companion object {
        /**
         * Maximum number of items sampled into any one shelf.
         */
        const val SAMPLE_LIMIT = 30
    }
}
