package app.player2

import android.content.Context
import app.data.StreamSyncRepository
import app.model.ContentType

internal class RelatedListLoader(
    private val viewModel: PlayerFragment,
    private val context: Context?,
    private val type: ContentType,
    private val group: PlayerGroup,
    private val autoPlay: Boolean,
) {
    suspend fun load() {
        // Any failure, a null context included, yields an empty list instead of an exception.
        val items = runCatching {
            val repo = StreamSyncRepository(context!!)
            repo.getStreamsFor(type, group.id, 200)
        }.getOrDefault(emptyList())
        // The fetch suspends, so the fragment may since be detached or have lost its views.
        if (!viewModel.isAdded || viewModel.binding == null) return
        viewModel.relatedItems = items
        // Autoplay waits for the list to be committed.
        viewModel.relatedAdapter.submitList(items) { if (autoPlay) viewModel.scrollToCurrentItem() }
    }
}
