package app.player2

import android.content.Context
import app.data.StreamSyncRepository
import app.model.ContentType

internal class LiveListLoader(
    private val fragment: PlayerFragment,
    private val context: Context?,
    private val groupId: String?,
) {
    suspend fun load() {
        // Failures give an empty list; at most 200 streams are requested.
        // A channel with no category gets the uncategorised channels, the group it is listed in.
        val items = runCatching {
            val repo = StreamSyncRepository(context!!)
            repo.getStreamsFor(ContentType.LIVE, groupId, 200)
        }.getOrDefault(emptyList())
        // The fetch suspends, so the fragment may be detached by now.
        if (!fragment.isAdded || fragment.binding == null) return
        fragment.sourceList = items
    }
}
