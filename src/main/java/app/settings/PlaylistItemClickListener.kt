/*
 * Shared click handler whose kind fixes what first and second hold: for kind 0 they are a Playlist
 * row in PlaylistsDialogFragment and the active id, and for any other kind they are a HomeSection
 * and its list of section bindings for HomeFragment.
 */
package app.settings

import android.view.View
import androidx.fragment.app.Fragment
import app.data2.Playlist
import app.home2.HomeFragment
import app.home2.HomeSection
import app.home2.databinding.SectionItemBinding
import com.cytavex.tv.ui.MainActivity

class PlaylistItemClickListener(
    private val owner: Fragment,
    private val first: Any?,
    private val second: Any?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val dialog = owner as PlaylistsDialogFragment
                dialog.dismiss()
                val playlist = first as Playlist
                val currentId = second as String?
                if (playlist.id != currentId) {
                    run {
                        val store = dialog.playlistStore
                        val playlistId = playlist.id
                        // The active id is written only if the playlist is still in the store, but
                        // the home screen is shown either way.
                        if (store.getPlaylists().any { it.id == playlistId }) {
                            store.prefs.edit().putString("active_id", playlistId).apply()
                        }
                        when (val activity = dialog.activity) {
                            is MainActivity -> activity.showHomeScreen()
                        }
                    }
                }
            }
            else -> {
                // Because generics are erased, only List is checked here; a wrongly typed element
                // fails later, when it is read as a pair.
                @Suppress("UNCHECKED_CAST")
                (owner as HomeFragment).showSection(first as HomeSection, second as List<Pair<HomeSection, SectionItemBinding>>)
            }
        }
    }
}
