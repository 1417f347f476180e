package app.ui

import app.player.PlaybackController
import app.player2.PlayerFragment

/**
 * Events from a playback engine to its [PlaybackController] ([target]). Every event first runs
 * [onEvent] (the controller marks the engine ready on its first event), then reaches the player
 * screen that the controller's host holds.
 */
class PlayerCallback(@JvmField val target: PlaybackController, private val onEvent: () -> Unit) {

    private val screen: PlayerFragment? get() = target.host?.owner as? PlayerFragment

    fun setBuffering(buffering: Boolean) {
        onEvent()
        screen?.setBuffering(buffering)
    }

    fun onReady() {
        onEvent()
    }

    fun onPlayingChanged(playing: Boolean) {
        onEvent()
        screen?.updatePlayPauseIcon(playing)
    }

    /** [fatal] is false for a stream that stopped and may be retried. */
    fun onError(message: String, fatal: Boolean) {
        onEvent()
        screen?.showError(message, fatal)
    }

    fun onEnded() {
        onEvent()
        screen?.onPlaybackEnded()
    }

    /** The video size, pixel ratio first; the screen sizes the surface to it. */
    fun onVideoSizeChanged(pixelRatio: Float, width: Int, height: Int) {
        onEvent()
        val fragment = screen ?: return
        if (height > 0) fragment.aspectRatio = width * pixelRatio / height
        fragment.applyAspect()
    }
}
