/*
 * Deferred settings actions chosen by kind: kinds 0, 2 and 3 create or fetch PlaylistStore,
 * PinStore and ResumeStore; kind 1 toggles the hide_adult preference and redraws; any other kind
 * opens the playlists dialog.
 */
package app.settings

import app.data2.PinStore
import app.data2.PlaylistStore
import app.data2.ResumeStore

class SettingsActions(
    private val fragment: SettingsFragment,
    private val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> PlaylistStore(fragment.requireContext())
            1 -> {
                val store = fragment.preferences
                // A missing key reads as false, so the first toggle stores true.
                val hide = !fragment.preferences.prefs.getBoolean("hide_adult", false)
                store.prefs.edit().putBoolean("hide_adult", hide).apply()
                fragment.populateSections()
                Unit
            }
            2 -> PinStore.get(fragment.requireContext())
            3 -> ResumeStore.get(fragment.requireContext())
            else -> PlaylistsDialogFragment().show(fragment.childFragmentManager, "playlists")
        }
    }
}
