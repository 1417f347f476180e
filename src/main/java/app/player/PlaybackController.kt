/*
 * Plays a URL on one of two engines, reusing the current one when its playerState equals the
 * target type and otherwise building a new one through createEngine. load stores url and live and
 * clears ready before either path, because createEngine reads those fields. Each path applies the
 * stored speed, and its listener seeks to the start position once, on the first callback.
 * Replacing an engine captures a frame on the host fragment and releases the old engine before the
 * next is made.
 */
package app.player

import android.content.Context
import android.os.Build
import android.view.SurfaceView
import app.player2.PlayerFragment
import app.ui.PlayerCallback
import app.web.PlaybackHost

class PlaybackController(val context: Context, val surface: SurfaceView) {

	val position: Long get() = engine?.currentPosition ?: 0L

	var host: PlaybackHost? = null

	@JvmField var engine: PlayerEngine? = null
	private var url = ""
	private var live = false
	@JvmField var ready = false
	@JvmField var speed = 1f

	fun load(url: String, live: Boolean, startPosition: Long, preferredType: PlaybackEngine?) {
		this@PlaybackController.url = url
		this@PlaybackController.live = live
		ready = false
		val preferred = preferredType ?: PlaybackEngine.EXO
		// MPV needs Android O (API 26); on SDK 25 a request for MPV becomes EXO.
		val targetType = if (preferred == PlaybackEngine.MPV && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			PlaybackEngine.EXO
		} else preferred

		val currentEngine = engine
		if (currentEngine != null && currentEngine.playerState == targetType) {
			// Marks the engine ready on its first event and applies the start position.
			currentEngine.setListener(PlayerCallback(this) {
				if (!ready) {
					ready = true
					if (startPosition > 0L) engine?.seekTo(startPosition)
				}
			})
			currentEngine.setSpeed(speed)
			currentEngine.loadFile(startPosition, url, live)
			return
		}
		else {
			createEngine(targetType, startPosition)
		}
	}

	fun seekTo(deltaMs: Long) {
		// E.g. position 5000 and delta -8000 give 0; a duration of 0 skips the upper clamp.
		val targetPos = (position + deltaMs).coerceAtLeast(0L)
		val engineDuration = engine?.duration ?: 0L

		engine?.seekTo(
			if (engineDuration > 0L) targetPos.coerceAtMost(engineDuration)
			else targetPos
		)
	}

	fun createEngine(type: PlaybackEngine, startPosition: Long) {
		if (engine != null) {
			host?.let {
				val fragment = it.owner as PlayerFragment
				fragment.captureFrame()
				// With the prefix increment, restartPlayback runs on the second switch only.
				if (++fragment.engineSwitches == 2) PlayerFragment.restartPlayback(fragment)
			}
		}
		engine?.release()
		val selectedEngine: PlayerEngine = if (type == PlaybackEngine.MPV) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// If MpvPlayer construction throws, the error is logged and ExoMediaPlayer is
				// used.
				runCatching { MpvPlayer(context) }
					.onFailure { err -> EventLog.log(PlaybackEngine.MPV, "unavailable: ${err.message}") }
					.getOrNull() ?: ExoMediaPlayer(context)
			}
			else ExoMediaPlayer(context)
		}
		else ExoMediaPlayer(context)

		engine = selectedEngine
		// Marks the engine ready on its first event and applies the start position.
		selectedEngine.setListener(PlayerCallback(this) {
			if (!ready) {
				ready = true
				if (startPosition > 0L) engine?.seekTo(startPosition)
			}
		})
		selectedEngine.setSurface(surface)
		selectedEngine.setSpeed(speed)
		selectedEngine.loadFile(startPosition, url, live)
		host?.let { webHost ->
			(webHost.owner as PlayerFragment).showHint()
		}
	}

}
