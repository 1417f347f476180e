/*
 * Click handler for settings buttons: kind 0 pops the parent back stack, and any other kind opens
 * the playlists dialog as a child fragment.
 */
package app.settings

class PlaylistButtonListener(
    private val fragment: SettingsFragment,
    private val kind: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        if (kind != 0) {
            PlaylistsDialogFragment().show(fragment.childFragmentManager, "playlists")
        } else {
            fragment.parentFragmentManager.popBackStack()
        }
    }
}
