package app.player2

import app.data2.ResumeStore
import app.model.ContentItem

class PlayerFunction(
    private val owner: PlayerFragment,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * Kind 0 takes the seek bar's scrubbing flag and returns Unit. Other kinds take a ContentItem and
     * return its watched fraction, or 0f if there is none.
     */
    override fun invoke(it: Any?): Any? {
        val f = owner
        when (kind) {
            0 -> {
                f.scrubbing = it as Boolean
                // A scrub stops the auto-hide; its end brings the controls back.
                if (f.scrubbing) f.handler.removeCallbacks(f.hideControlsRunnable)
                else f.setControlsVisible(true)
                return Unit
            }
            else -> return run { val item = it as ContentItem
                    f.progressFractions[ResumeStore.progressKey(item.id, item.mediaType)] ?: 0f }
        }
    }
}
