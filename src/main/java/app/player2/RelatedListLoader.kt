/*
 * Loads up to 200 streams of the given type in a group and hands them to the fragment's related
 * list and adapter. A failed load gives an empty list, and results are dropped once the fragment
 * is detached or has no binding.
 */
package app.player2

import android.content.Context
import app.data.StreamSyncRepository
import app.model.ContentType

internal class RelatedListLoader(
    private val fragment: PlayerFragment,
    private val context: Context?,
    private val type: ContentType,
    private val group: PlayerGroup,
    private val fromUser: Boolean,
) {
    suspend fun load() {
        val items = runCatching {
            val repo = StreamSyncRepository(context!!)
            repo.getStreamsFor(type, group.id, 200)
        }.getOrDefault(emptyList())
        if (!fragment.isAdded || fragment.binding == null) return
        fragment.relatedItems = items
        // The scroll to the current item waits for the list to be committed.
        fragment.relatedAdapter.submitList(items) { if (fromUser) fragment.scrollToCurrentItem() }
    }
}
