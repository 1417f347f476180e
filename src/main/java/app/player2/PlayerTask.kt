/*
 * Kind 0 scrolls the channel list to the selected group while the panel is open. Kind 1 hides the
 * controls, and any other kind sets the hint text only while the controls are visible.
 */
package app.player2

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.R

/** Runnables posted by PlayerFragment, chosen by [kind]. */
class PlayerTask(
    private val fragment: PlayerFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // A null binding means the view is gone, so the scroll is skipped.
            0 -> fragment.binding?.let { binding ->
                if (binding.relatedPanel.visibility == View.VISIBLE) {
                    // Scroll the channel list to the selected group.
                    (binding.groupsList.layoutManager as? LinearLayoutManager)?.let { lm ->
                        lm.scrollToPositionWithOffset(fragment.selectedGroupIndex, 0)
                    }
                }
            }
            1 -> fragment.setControlsVisible(false)
            else -> if (!fragment.controlsHidden) fragment.binding?.hintText?.setText(R.string.player_hint)
        }
    }
}
