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
        val d = fragment
        val id = playlist.id
        // Removal from the store is synchronous. The cached catalogue is cleared in the background
        // and its result is never awaited.
        d.playlistStore.removePlaylist(id)
        // The application context is used because the background deletion can outlive this dialog.
        val repository = StreamSyncRepository(d.requireContext().applicationContext)
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            deletePlaylist(repository, id)
        }
        d.dismiss()
        val frag = d.getParentSettings()
        if (frag != null) {
            val act = frag.activity
            // With no playlists left the user is signed out; otherwise home is reloaded.
            if (frag.playbackSession.getPlaylists().isEmpty()) {
                when (act) {
                    is MainActivity -> act.signOut()
                }
            } else {
                when (act) {
                    is MainActivity -> act.showHomeScreen()
                }
            }
        }
    }
}
