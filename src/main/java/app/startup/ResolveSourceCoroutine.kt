/*
 * Clears the given source's playlist via a StreamSyncRepository bound to this activity.
 */
package app.startup

import app.data.StreamSyncRepository
import com.cytavex.tv.ui.MainActivity

internal suspend fun MainActivity.resolveSource(source: String) {
	StreamSyncRepository(this).clearPlaylist(source)
}
