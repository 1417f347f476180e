package app.player2

import android.view.KeyEvent
import android.view.View
import app.player.PlaybackController

/** Handles media keys for the player. */
class PlayerKeyListener(
    private val owner: PlayerFragment,
    private val controller: PlaybackController
) : android.view.View.OnKeyListener {
    override fun onKey(v: android.view.View?, keyCode: Int, event: KeyEvent?): Boolean {
            // Back is never consumed here, so other handlers receive it.
            if (keyCode == KeyEvent.KEYCODE_BACK) return false
            val f = owner
            // Channel keys zap to the next or previous channel (or episode); one step per press.
            val direction = PlayerFragment.directionFromKey(keyCode)
            if (direction != 0) {
                if (event?.action == KeyEvent.ACTION_DOWN) NextChannelAction(f, direction).invoke()
                return true
            }
            if (f.binding != null) {
                // Media keys act only in this state. Otherwise a key press just shows the controls
                // and focuses play/pause, and that press is consumed.
                if (f.binding!!.controlsPanel.visibility == View.VISIBLE) {
                    // Key-up events are ignored, so each press acts once.
                    if (event?.action != KeyEvent.ACTION_DOWN) return false
                    f.setControlsVisible(true)
                    val c = controller
                    when (keyCode) {
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                            if (c.engine?.isPlaying() == true) c.engine?.pause() else c.engine?.play()
                        }
                        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> c.seekTo(30_000) // +30s
                        KeyEvent.KEYCODE_MEDIA_REWIND -> c.seekTo(-10_000) // -10s
                        else -> return false
                    }
                } else {
                    f.setControlsVisible(true)
                    f.binding!!.playPauseButton.requestFocus()
                }
            }
            // Every key except back, and unhandled media-branch keys, is consumed.
            return true
    }
}
