/*
 * Clears one playlist's repository data; any thrown exception is silently discarded.
 */
package app.settings

import app.data.StreamSyncRepository

suspend fun deletePlaylist(repository: StreamSyncRepository, playlistId: String) {
    runCatching {
        repository.clearPlaylist(playlistId)
    }
}
