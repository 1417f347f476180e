package app.player2

import android.content.Context
import android.view.View
import app.data.PlaylistRepository
import app.data.SyncStatus
import app.player.PlaybackEngine
import kotlinx.coroutines.CoroutineScope

/** Loads the playlist, then hands the current item to the playback controller. */
class PlayerSetupCoroutine(
    private val context: Context?,
    private val owner: PlayerFragment
) {
    suspend fun run(scope: CoroutineScope) {
        val f = owner
        val playlist = try {
            // The finally block clears isLoading even when create throws.
            PlaylistRepository.create(context!!, SyncStatus.FAILED)
        } finally {
            f.isLoading = false
        }
        val c = f.player
        // Stops quietly if there is no playlist or the controller or view is already gone.
        if (playlist == null || c == null || f.binding == null) return

        // Live playback always starts at 0. Otherwise it resumes a positive controller position,
        // else startPosition.
        val startAt = if (f.isLive) 0L else (c.position.takeIf { it > 0 } ?: f.startPosition)
        f.binding!!.loading.visibility = View.GONE
        f.engineSwitches = 0
        // -1 means no poll has run yet, which the ticker checks.
        f.lastPosition = -1L
        // The saved engine name maps to an entry; a missing or unknown name gives null.
        c.load(f.resolveUrl(f.item), f.isLive,
            startAt, f.requireActivity().getSharedPreferences("apex.playback", Context.MODE_PRIVATE)
                .getString("engine", null)
                ?.let { n -> PlaybackEngine.entries.find { it.name == n } })
        f.hideLoading()
    }
}
