package app.player2

import app.data2.ResumeStore
import app.model.ContentItem

class PlayerFunction(
    private val fragment: PlayerFragment,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * Kind 0 takes the seek bar's scrubbing flag and returns Unit. Other kinds take a ContentItem and
     * return its watched fraction, or 0f if there is none.
     */
    override fun invoke(it: Any?): Any? {
        when (kind) {
            0 -> {
                fragment.scrubbing = it as Boolean
                // A scrub stops the auto-hide; its end brings the controls back.
                if (fragment.scrubbing) fragment.handler.removeCallbacks(fragment.hideControlsRunnable)
                else fragment.setControlsVisible(true)
                return Unit
            }
            else -> return run { val item = it as ContentItem
                    fragment.progressFractions[ResumeStore.progressKey(item.id, item.mediaType)] ?: 0f }
        }
    }
}
