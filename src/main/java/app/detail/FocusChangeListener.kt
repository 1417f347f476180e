/*
 * Reacts to focus changes for two holder types, chosen by kind. Kind 0 shows an episode row's play
 * icon only while the row is focused. Any other kind pauses a slide holder's auto-advance while
 * focus is anywhere inside its frame and reschedules it otherwise.
 */
package app.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.home.SlideViewHolder

internal class FocusChangeListener(val target: RecyclerView.ViewHolder, val kind: Int) :
    View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> (target as ContentHolder).binding.play.visibility =
                if (hasFocus) View.VISIBLE else View.INVISIBLE

            else -> {
                val owner = target as SlideViewHolder
                // Checking the whole frame, not just hasFocus, keeps auto-advance paused while
                // focus moves between children inside it.
                if (owner.binding.frame.findFocus() != null) {
                    owner.scheduled = false
                    owner.handler.removeCallbacks(owner.autoAdvance)
                } else {
                    owner.scheduleAutoAdvance()
                }
            }
        }
    }
}
