package app.detail

import android.view.View

// Handles the detail screen's buttons; [action] selects which one.
class DetailActionClickListener(private val fragment: DetailFragment, private val action: Int) : View.OnClickListener {
    /**
     * Any action other than 0, 1 or 2 falls through to play; the play button passes 3 to reach
     * that branch.
     */
    override fun onClick(v: View?) {
        when (action) {
            // back_button — navigate backward
            0 -> fragment.parentFragmentManager.popBackStack()
            // favorite_button — toggle favorite state and refresh heart icon
            1 -> { fragment.favoritesStore.toggleFavorite(fragment.item); fragment.updateFavoriteIcon() }
            // more_button — clear resume position before restarting
            2 -> { fragment.resumeStore.removeProgress(fragment.item); fragment.play(fragment.item) }
            // play_button — start playback of the item
            else -> fragment.play(fragment.item)
        }
    }
}
