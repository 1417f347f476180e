/*
 * Confirms deleting a playlist: removes it from the store at once, clears its repository data in
 * the background, closes the dialog, and sends the activity to sign-out or home.
 */
package app.settings

import android.content.DialogInterface
import app.data.StreamSyncRepository
import app.data2.Playlist
import com.cytavex.tv.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RemovePlaylistListener(private val fragment: PlaylistsDialogFragment, private val playlist: Playlist) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val id = playlist.id
        fragment.playlistStore.removePlaylist(id)
        // The application context outlives the dialog, which is dismissed while the delete
        // coroutine may still be running.
        val repository = StreamSyncRepository(fragment.requireContext().applicationContext)
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            deletePlaylist(repository, id)
        }
        fragment.dismiss()
        val settings = fragment.getParentSettings()
        if (settings != null) {
            val activity = settings.activity
            // Checked through the settings fragment's store: when it lists no playlists the
            // activity signs out, otherwise it returns to the home screen.
            if (settings.playlistStore.getPlaylists().isEmpty()) {
                when (activity) {
                    is MainActivity -> activity.signOut()
                }
            } else {
                when (activity) {
                    is MainActivity -> activity.showHomeScreen()
                }
            }
        }
    }
}
