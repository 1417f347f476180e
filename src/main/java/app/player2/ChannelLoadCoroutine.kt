package app.player2

import android.content.Context
import app.data.StreamSyncRepository
import app.model.ContentType
import kotlinx.coroutines.CoroutineScope

/** Loads the groups of one content type into the player's channel list. */
class ChannelLoadCoroutine(
    private val owner: PlayerFragment,
    private val context: Context?,
    private val mode: ContentType
) {
    suspend fun run(scope: CoroutineScope) {
        val f = owner
        // Any failure yields an empty list.
        val result = runCatching {
            StreamSyncRepository(context!!).getCategories(mode)
                .map { PlayerGroup(it.id, it.name, null) }
        }

        val groups = result.getOrElse { emptyList() }
        // The result is dropped if the fragment is detached or its view is gone.
        if (!f.isAdded || f.binding == null) { return }
        f.groups = groups
        // Select current item's group if available
        val idx = f.groups.indexOfFirst { it.id == f.item.categoryId }
        // Falls back to the first group when the current item's category is not listed.
        f.selectedGroupIndex = if (idx >= 0) idx else 0
        f.updateGroups()
    }
}
