package app.data

import android.content.Context
import app.data2.Playlist
import app.data2.PlaylistStore
import app.xtream.api.UrlNormalizer
import com.cytavex.tv.data.backend.ApexBackend

/** Why the active playlist is looked up again. */
enum class SyncStatus { FAILED }

/**
 * Looks the active playlist up again with the provider backend: the provider's data (showcase,
 * contacts) is cached and, after a failure, the playlist moves to another host the provider lists.
 * Returns the active playlist (updated when its server changed), or null without one.
 */
object PlaylistLookup {
    suspend fun fetch(context: Context, status: SyncStatus?): Playlist? {
        val store = PlaylistStore(context)
        val active = store.getActivePlaylist() ?: return null
        // A playlist added by hand has no provider code, so there is nothing to look up.
        val code = active.code?.takeIf { it.isNotBlank() } ?: return active
        val provider = runCatching { ApexBackend().resolve(code) }.getOrNull() ?: return active
        store.saveProvider(provider)
        val hosts = provider.hostCandidates()
        // The current server is kept while the provider still lists it, unless it just failed.
        if (hosts.isEmpty() || (status == null && hosts.any { UrlNormalizer.isSameServer(it, active.server) })) return active
        val host = hosts.firstOrNull { !UrlNormalizer.isSameServer(it, active.server) } ?: return active
        return store.updateServer(active.id, host) ?: active
    }
}
