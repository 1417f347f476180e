package app.player2

import android.content.Context
import app.data.StreamSyncRepository
import app.model.ContentType
import kotlinx.coroutines.CoroutineScope

/** Loads the groups of one content type into the player's channel list. */
class ChannelLoadCoroutine(
    private val fragment: PlayerFragment,
    private val context: Context?,
    private val mode: ContentType
) {
    suspend fun run(scope: CoroutineScope) {
        // Any failure yields an empty list.
        val result = runCatching {
            StreamSyncRepository(context!!).getCategories(mode)
                .map { PlayerGroup(it.id, it.name, null) }
        }

        val groups = result.getOrElse { emptyList() }
        // The result is dropped if the fragment is detached or its view is gone.
        if (!fragment.isAdded || fragment.binding == null) { return }
        fragment.groups = groups
        // Select current item's group if available
        val idx = fragment.groups.indexOfFirst { it.id == fragment.item.categoryId }
        // Falls back to the first group when the current item's category is not listed.
        fragment.selectedGroupIndex = if (idx >= 0) idx else 0
        fragment.updateGroups()
    }
}
