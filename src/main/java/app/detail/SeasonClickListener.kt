/*
 * Turns a tab click into a selection: action 0 moves the DetailFragment's state to seasonIndex,
 * while any other action updates a SettingsFragment's selectedIndex and repopulates its sections
 * only on change.
 */
package app.detail

import android.view.View
import androidx.fragment.app.Fragment
import app.settings.SettingsFragment

// Selects the entry at [seasonIndex] in the owning screen.
class SeasonClickListener(private val seasonIndex: Int, private val action: Int, private val owner: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val flow = (owner as DetailFragment).viewModel.mutableState
                val state = flow.value
                // copy keeps the loaded details and seasons; only the selection changes.
                flow.value = state.copy(selectedSeason = seasonIndex)
            }
            else -> { val settings = owner as SettingsFragment; if (settings.selectedIndex != seasonIndex) { settings.selectedIndex = seasonIndex; settings.populateSections() } }
        }
    }
}
