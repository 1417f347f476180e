/*
 * Back is left to the system and channel keys zap through NextChannelAction. While the controls
 * show, media keys toggle play or pause, or seek. While they are hidden, a key only reveals them
 * and focuses the play/pause button.
 */
package app.player2

import android.view.KeyEvent
import android.view.View
import app.player.PlaybackController

/** Handles media keys for the player. */
class PlayerKeyListener(
    private val fragment: PlayerFragment,
    private val controller: PlaybackController
) : android.view.View.OnKeyListener {
    override fun onKey(v: android.view.View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) return false
            // Channel keys zap to the next or previous channel (or episode); one step per press.
            val direction = PlayerFragment.directionFromKey(keyCode)
            if (direction != 0) {
                // Both the down and the up event are consumed, but only the down event steps.
                if (event?.action == KeyEvent.ACTION_DOWN) NextChannelAction(fragment, direction).invoke()
                return true
            }
            if (fragment.binding != null) {
                if (fragment.binding!!.controlsPanel.visibility == View.VISIBLE) {
                    // A key-up while the controls show is not consumed.
                    if (event?.action != KeyEvent.ACTION_DOWN) return false
                    // This runs before the key switch, so even keys that fall to the else branch
                    // and return false still call setControlsVisible(true).
                    fragment.setControlsVisible(true)
                    when (keyCode) {
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                            if (controller.engine?.isPlaying() == true) controller.engine?.pause() else controller.engine?.play()
                        }
                        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> controller.seekTo(30_000) // +30s
                        KeyEvent.KEYCODE_MEDIA_REWIND -> controller.seekTo(-10_000) // -10s
                        else -> return false
                    }
                } else {
                    fragment.setControlsVisible(true)
                    fragment.binding!!.playPauseButton.requestFocus()
                }
            }
            // When binding is null, every key except back is consumed without effect.
            return true
    }
}
