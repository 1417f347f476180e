/*
 * Fetches the playlist through PlaylistLookup. If the fragment still has a controller and a
 * binding, it loads the resolved URL with a start position and the engine name saved in the
 * apex.playback preferences.
 */
package app.player2

import android.content.Context
import android.view.View
import app.data.PlaylistLookup
import app.data.SyncStatus
import app.player.PlaybackEngine
import kotlinx.coroutines.CoroutineScope

/** Loads the playlist, then hands the current item to the playback controller. */
class PlayerSetupCoroutine(
    private val context: Context?,
    private val fragment: PlayerFragment
) {
    suspend fun run(scope: CoroutineScope) {
        val playlist = try {
            // The finally block clears isRestarting even when fetch throws.
            PlaylistLookup.fetch(context!!, SyncStatus.FAILED)
        } finally {
            fragment.isRestarting = false
        }
        val controller = fragment.player
        // A null playlist or a torn-down view ends setup without loading; isRestarting has already
        // been cleared.
        if (playlist == null || controller == null || fragment.binding == null) return

        // Live streams always start at 0. Otherwise a positive controller position wins over
        // startPosition, so a position of 0 falls back to startPosition.
        val startAt = if (fragment.isLive) 0L else (controller.position.takeIf { it > 0 } ?: fragment.startPosition)
        fragment.binding!!.loading.visibility = View.GONE
        fragment.engineSwitches = 0
        // -1 marks a fresh load for the spinner check in PlaybackTicker.
        fragment.lastPosition = -1L
        // An absent or unknown engine name passes null.
        controller.load(fragment.resolveUrl(fragment.item), fragment.isLive,
            startAt, fragment.requireActivity().getSharedPreferences("apex.playback", Context.MODE_PRIVATE)
                .getString("engine", null)
                ?.let { n -> PlaybackEngine.entries.find { it.name == n } })
        fragment.hideLoading()
    }
}
