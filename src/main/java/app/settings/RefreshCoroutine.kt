package app.settings

import androidx.lifecycle.lifecycleScope
import app.data.StreamSyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun refreshSettings(h: SettingsFragment) {
    // Refresh errors are ignored, and the sections are still rebuilt afterwards.
    runCatching {
        StreamSyncRepository(h.requireContext()).refreshWithStamp(true)
    }
    // Stops if the fragment was detached during the refresh.
    if (!h.isAdded) return
    h.refreshing = false
    h.populateSections()
    // Counts load in the view's scope, so loading stops when the view is destroyed.
    h.viewLifecycleOwner.lifecycleScope.launch { loadCategoryCounts(h) }
}

/** [refreshSettings] as the block the refresh action launches; the second argument is unused. */
fun RefreshCoroutine(h: SettingsFragment, unused: Any?): suspend CoroutineScope.() -> Unit = { refreshSettings(h) }
