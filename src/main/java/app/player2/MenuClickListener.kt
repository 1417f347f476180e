package app.player2

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.R
import app.model.ContentType
import app.ui.ViewHelper
import kotlinx.coroutines.launch

/** Click handler of the player's menu buttons, chosen by [kind]. */
class MenuClickListener(
    private val fragment: PlayerFragment,
    private val kind: Int
) : android.view.View.OnClickListener {
    /**
     * Kinds: 0 plays the next episode, 1 opens the channel list, 2 sets the sleep timer, 3 picks the
     * aspect mode, and any other value pops the back stack.
     */
    override fun onClick(v: android.view.View?) {
        when (kind) {
            0 -> fragment.findNextEpisode()?.let { fragment.onEpisodeSelected(it) }
            1 -> {
                // Hide controls, enable back handling, show channel list
                fragment.handler.removeCallbacks(fragment.hideControlsRunnable)
                fragment.setControlsVisible(false)
                fragment.binding!!.relatedPanel.visibility = View.VISIBLE
                // Back presses go to backPressCallback while the list is shown.
                fragment.backPressCallback.isEnabled = true
                val item = fragment.item

                val isSeries = item.mediaType == ContentType.SERIES
                fragment.binding!!.groupsLabel.setText(if (isSeries) R.string.player_list_episodes else R.string.player_list_channels)
                fragment.progressFractions = fragment.progressRepo.getFractions()

                val adapter = fragment.relatedAdapter
                val current = fragment.item
                // The adapter is rebound only when the current item changed, which avoids a full
                // refresh on every open.
                if (adapter.selected != current) {
                    adapter.selected = current
                    adapter.notifyDataSetChanged()
                }
                // Groups load once; later opens reuse them.
                if (fragment.groups.isNotEmpty()) {
                    fragment.updateGroups()
                } else {
                    val app = fragment.requireActivity().applicationContext
                    val mediaType = fragment.item.mediaType
                    // Tied to the view lifecycle, so the load is cancelled when the view is
                    // destroyed.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        ChannelLoadCoroutine(fragment, app, mediaType).run(this)
                    }
                }
            }
            2 -> {
                fragment.setControlsVisible(true)
                // A step of 0 means no timer.
                val steps = intArrayOf(0, 15, 30, 45, 60, 90)
                val labels = steps.map { if (it == 0) fragment.getString(R.string.editor_none) else "$it min" }
                // Nothing is preselected (-1) while a timer is running; otherwise the "none" entry
                // is preselected.
                ViewHelper.showChoiceDialog(fragment, R.string.player_sleep_timer, labels,
                    if (fragment.sleepTimerEnd > 0) -1 else 0
                ) { idx ->
                    val minutes = steps[idx]
                    // For example, 15 gives now + 900,000 ms; 0 clears the timer.
                    fragment.sleepTimerEnd = if (minutes > 0) System.currentTimeMillis() + minutes * 60_000L else 0L
                }
            }
            3 -> {
                fragment.setControlsVisible(true)
                val modes = AspectMode.entries
                // The current aspect mode is preselected.
                ViewHelper.showChoiceDialog(fragment, R.string.filter_category,
                    modes.map { fragment.getString(it.label) },
                    modes.indexOf(fragment.aspectMode)
                ) { idx ->
                    fragment.aspectMode = modes[idx]
                    fragment.applyAspect()
                }
            }
            // The screens are fragment transactions on the back stack; the app has no nav graph.
            else -> fragment.parentFragmentManager.popBackStack()
        }
    }
}
