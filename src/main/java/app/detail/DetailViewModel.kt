/*
 * Holds the detail screen's repository, network client and state for as long as the ViewModel
 * lives. Writers update mutableState, and observers read it through state.
 */
package app.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.data.StreamSyncRepository
import app.xtream.client.XtreamClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DetailViewModel(app: Application) : AndroidViewModel(app) {
    val repository = StreamSyncRepository(app)
    val client = XtreamClient()

    /**
     * Starts from a default DetailState; callers see it read-only through state below.
     */
    val mutableState = MutableStateFlow(DetailState())
    /**
     * state is a read-only view of mutableState, so it reflects every value assigned there.
     */
    val state: StateFlow<DetailState> = mutableState.asStateFlow()
}
