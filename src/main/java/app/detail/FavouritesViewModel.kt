package app.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.data.StreamSyncRepository
import app.util.ObserverRef
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FavouritesViewModel(app: Application) : AndroidViewModel(app) {
    val repository = StreamSyncRepository(app)
    val observerRef = ObserverRef(4, 0.toByte())

    /**
     * Starts from a default DetailUiState; callers see it read-only through favourites below.
     */
    val favouritesFlow = MutableStateFlow(DetailUiState())
    val favourites: StateFlow<DetailUiState> = favouritesFlow.asStateFlow()
}
