package app.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.data.StreamSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/** View model of the search screen; InputWatcher's search kind starts each [search]. */
class SearchModel(app: Application) : AndroidViewModel(app) {
    val repository = StreamSyncRepository(app)
    val state = MutableStateFlow<SearchState>(SearchIdle)

    /** The running search; the next edit cancels it. */
    var searchJob: Job? = null

    /** Searches the active playlist's titles for [query] (already trimmed and lowercased). */
    suspend fun search(query: String) {
        val items = repository.searchStreams(query, RESULT_LIMIT)
        state.value = SearchResults(query, items)
    }

    private companion object {
        const val RESULT_LIMIT = 100
    }
}
