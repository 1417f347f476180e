package app.player2

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.R
import app.model.ContentType
import app.ui.ViewHelper
import kotlinx.coroutines.launch

/** Click handler of the player's menu buttons, chosen by [kind]. */
class MenuClickListener(
    private val owner: PlayerFragment,
    private val kind: Int
) : android.view.View.OnClickListener {
    /**
     * Kinds: 0 plays the next episode, 1 opens the channel list, 2 sets the sleep timer, 3 picks the
     * aspect mode, and any other value pops the back stack.
     */
    override fun onClick(v: android.view.View?) {
        val f = owner
        when (kind) {
            0 -> f.findNextEpisode()?.let { f.onEpisodeSelected(it) }
            1 -> {
                // Hide controls, enable back handling, show channel list
                f.handler.removeCallbacks(f.hideControlsRunnable)
                f.setControlsVisible(false)
                f.binding!!.relatedPanel.visibility = View.VISIBLE
                // Back presses go to backPressCallback while the list is shown.
                f.backPressCallback.isEnabled = true
                val item = f.item

                val isSeries = item.mediaType == ContentType.SERIES
                f.binding!!.groupsLabel.setText(if (isSeries) R.string.player_list_episodes else R.string.player_list_channels)
                f.progressFractions = f.progressRepo.getFractions()

                val adapter = f.relatedAdapter
                val items = f.item
                // The adapter is rebound only when the current item changed, which avoids a full
                // refresh on every open.
                if (adapter.selected != items) {
                    adapter.selected = items
                    adapter.notifyDataSetChanged()
                }
                // Groups load once; later opens reuse them.
                if (f.groups.isNotEmpty()) {
                    f.updateGroups()
                } else {
                    val app = f.requireActivity().applicationContext
                    val mediaType = f.item.mediaType
                    // Tied to the view lifecycle, so the load is cancelled when the view is
                    // destroyed.
                    f.viewLifecycleOwner.lifecycleScope.launch {
                        ChannelLoadCoroutine(f, app, mediaType).run(this)
                    }
                }
            }
            2 -> {
                f.setControlsVisible(true)
                // A step of 0 means no timer.
                val steps = intArrayOf(0, 15, 30, 45, 60, 90)
                val labels = steps.map { if (it == 0) f.getString(R.string.editor_none) else "$it min" }
                // Nothing is preselected (-1) while a timer is running; otherwise the "none" entry
                // is preselected.
                ViewHelper.showChoiceDialog(f, R.string.player_sleep_timer, labels,
                    if (f.sleepTimerEnd > 0) -1 else 0
                ) { idx ->
                    val minutes = steps[idx]
                    // For example, 15 gives now + 900,000 ms; 0 clears the timer.
                    f.sleepTimerEnd = if (minutes > 0) System.currentTimeMillis() + minutes * 60_000L else 0L
                }
            }
            3 -> {
                f.setControlsVisible(true)
                val groups = AspectMode.entries
                // The current aspect mode is preselected.
                ViewHelper.showChoiceDialog(f, R.string.filter_category,
                    groups.map { f.getString(it.label) },
                    groups.indexOf(f.aspectMode)
                ) { idx ->
                    f.aspectMode = groups[idx]
                    f.applyAspect()
                }
            }
            // The screens are fragment transactions on the back stack; the app has no nav graph.
            else -> f.parentFragmentManager.popBackStack()
        }
    }
}
