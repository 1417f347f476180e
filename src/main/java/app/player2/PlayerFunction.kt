package app.player2

import app.data2.ResumeStore
import app.model.ContentItem

class PlayerFunction(
    private val owner: PlayerFragment,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * Kind 0 takes a Boolean overlay flag and returns Unit. Other kinds take a ContentItem and
     * return its watched fraction, or 0f if there is none.
     */
    override fun invoke(it: Any?): Any? {
        val f = owner
        when (kind) {
            0 -> {
                f.overlayShown = it as Boolean
                // Showing the overlay stops the auto-hide; hiding it brings the controls back.
                if (f.overlayShown) f.handler.removeCallbacks(f.hideControlsRunnable)
                else f.setControlsVisible(true)
                return Unit
            }
            else -> return run { val item = it as ContentItem
                    f.groupMap[ResumeStore.progressKey(item.id, item.mediaType)] ?: 0f }
        }
    }
}
