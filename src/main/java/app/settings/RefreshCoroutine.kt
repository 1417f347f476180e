package app.settings

import androidx.lifecycle.lifecycleScope
import app.data.StreamSyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Forces a repository refresh and ignores any failure, then, if the fragment is still attached,
 * clears the refreshing flag, redraws the sections and starts a count reload on the view
 * lifecycle.
 */
suspend fun refreshSettings(fragment: SettingsFragment) {
    runCatching {
        StreamSyncRepository(fragment.requireContext()).refreshWithStamp(true)
    }
    if (!fragment.isAdded) return
    fragment.refreshing = false
    fragment.populateSections()
    fragment.viewLifecycleOwner.lifecycleScope.launch { loadCategoryCounts(fragment) }
}

/** [refreshSettings] as the block the refresh action launches; the second argument is unused. */
fun RefreshCoroutine(fragment: SettingsFragment, unused: Any?): suspend CoroutineScope.() -> Unit = { refreshSettings(fragment) }
