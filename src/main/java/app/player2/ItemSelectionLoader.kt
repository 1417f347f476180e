package app.player2

import android.content.Context
import app.R
import app.data.StreamSyncRepository
import app.data2.PlaylistStore
import app.model.ContentType
import app.xtream.client.ObserverRef
import app.xtream.api.FetchSeriesDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ItemSelectionLoader(
    private val context: Context?,
    private val viewModel: PlayerFragment,
    private val groupId: String,
) {
    suspend fun load() {
        val repo = StreamSyncRepository(context!!)
        // Without saved credentials nothing is loaded.
        val creds = PlaylistStore(context).getActiveCredentials() ?: return
        // A blank-named in-memory series is replaced by the repository's copy if the lookup
        // succeeds, otherwise kept.
        val series = viewModel.seriesItem?.takeUnless { it.name.isBlank() }
            ?: runCatching { repo.getPlaylistItem(ContentType.SERIES, groupId) }.getOrNull()
            ?: viewModel.seriesItem
        // A failed detail fetch means no seasons, which then ends the load at the index check.
        val seasons = runCatching {
            val parser = ObserverRef()
            withContext(Dispatchers.IO) { FetchSeriesDetail(groupId, parser, creds, series?.name)() }
        }.getOrNull()?.seasons.orEmpty()
        // The fetch suspends, so the fragment may be gone by now.
        if (!viewModel.isAdded || viewModel.binding == null) return
        // The season list is only filled once.
        if (viewModel.groups.isNotEmpty()) return

        val newGroups = seasons.map { PlayerGroup(it.number, viewModel.getString(R.string.season_so, it.number), it.episodes) }
        // Matches on id and media type, as the adapter does; a group with null items never
        // matches.
        val groupIndex = newGroups.indexOfFirst { group ->
            group.items?.any { it.id == viewModel.item.id && it.mediaType == viewModel.item.mediaType } == true
        }
        // If the current item is in no season, or no seasons came back, all state is left
        // untouched.
        if (groupIndex < 0) return

        viewModel.groups = newGroups
        viewModel.selectedGroupIndex = groupIndex
        viewModel.seriesItem = series
        // Takes the season's copy, matched by id only, so later reads see its fields.
        viewModel.item = viewModel.groups[groupIndex].items?.firstOrNull { it.id == viewModel.item.id } ?: viewModel.item
        // Rebinds only when the selection changed, since setting it alone redraws nothing.
        if (viewModel.relatedAdapter.selected != viewModel.item) {
            viewModel.relatedAdapter.selected = viewModel.item
            viewModel.relatedAdapter.notifyDataSetChanged()
        }
        viewModel.updateHeader()
    }
}
