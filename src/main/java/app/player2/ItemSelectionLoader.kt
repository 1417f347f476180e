/*
 * Loads the seasons of a series and, on the first successful load, installs them as the fragment's
 * groups with the season holding the current item selected. It needs active playlist credentials,
 * resolves the series item, and fetches the series detail on the IO dispatcher; a failed fetch
 * yields no seasons.
 */
package app.player2

import android.content.Context
import app.R
import app.data.StreamSyncRepository
import app.data2.PlaylistStore
import app.model.ContentType
import app.xtream.client.XtreamClient
import app.xtream.api.FetchSeriesDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ItemSelectionLoader(
    private val context: Context?,
    private val fragment: PlayerFragment,
    private val groupId: String,
) {
    suspend fun load() {
        val repo = StreamSyncRepository(context!!)
        val creds = PlaylistStore(context).getActiveCredentials() ?: return
        // A series item with a blank name is replaced by the repository's copy, and if that lookup
        // fails or gives null the fragment's own item is kept.
        val series = fragment.seriesItem?.takeUnless { it.name.isBlank() }
            ?: runCatching { repo.getPlaylistItem(ContentType.SERIES, groupId) }.getOrNull()
            ?: fragment.seriesItem
        val seasons = runCatching {
            val parser = XtreamClient()
            withContext(Dispatchers.IO) { FetchSeriesDetail(groupId, parser, creds, series?.name)() }
        }.getOrNull()?.seasons.orEmpty()
        if (!fragment.isAdded || fragment.binding == null) return
        // The season list is only filled once.
        if (fragment.groups.isNotEmpty()) return

        val newGroups = seasons.map { PlayerGroup(it.number, fragment.getString(R.string.season_so, it.number), it.episodes) }
        val groupIndex = newGroups.indexOfFirst { group ->
            group.items?.any { it.id == fragment.item.id && it.mediaType == fragment.item.mediaType } == true
        }
        // With no season holding the current item, nothing changes and groups stay empty, so a
        // later call can still fill them.
        if (groupIndex < 0) return

        fragment.groups = newGroups
        fragment.selectedGroupIndex = groupIndex
        fragment.seriesItem = series
        fragment.item = fragment.groups[groupIndex].items?.firstOrNull { it.id == fragment.item.id } ?: fragment.item
        if (fragment.relatedAdapter.selected != fragment.item) {
            fragment.relatedAdapter.selected = fragment.item
            fragment.relatedAdapter.notifyDataSetChanged()
        }
        fragment.updateHeader()
    }
}
