/*
 * Fetches live, movie and series item counts and hands them to the settings fragment so it can
 * redraw its sections.
 */
package app.settings

import app.data.StreamSyncRepository
import app.model.ContentType

suspend fun loadCategoryCounts(fragment: SettingsFragment) {
    val repo = StreamSyncRepository(fragment.requireContext())
    val counts = runCatching {
        intArrayOf(
            repo.getCount(ContentType.LIVE).toInt(),
            repo.getCount(ContentType.MOVIE).toInt(),
            repo.getCount(ContentType.SERIES).toInt()
        )
    }.getOrNull()
    // A failure in any count makes counts null and leaves the old counts in place; a detached
    // fragment is skipped.
    if (counts != null && fragment.isAdded) {
        fragment.catalogueCounts = counts
        fragment.populateSections()
    }
}
