package app.player2

import android.view.View
import app.R
import app.player.PlaybackEngine
import app.util.TimeUtils

/** Runnables that drive the player's timers, chosen by [kind]. */
class PlaybackTicker(
    private val owner: PlayerFragment,
    private val kind: Int
) : Runnable {
    /**
     * Kind 0 counts down to the next episode once per second. Other kinds poll the position every
     * 500 ms.
     */
    override fun run() {
        val f = owner
        when (kind) {
            0 -> {  // next-episode countdown
        val binding = f.binding ?: return
        // Does nothing once the countdown has reached 0.
        if (f.hintSeconds <= 0) return
        f.hintSeconds--
        if (f.hintSeconds == 0) {
            binding.nextButton.setText(R.string.player_hint_starting)
            // At zero it jumps to the next episode and does not repost.
            f.findNextEpisode()?.let { f.onEpisodeSelected(it) }
            // The next episode plays under the button's own label again.
            binding.nextButton.setText(R.string.controller_seek_hint)
        } else {
            binding.nextButton.text = f.getString(R.string.player_hint_counting, f.hintSeconds)
            f.handler.postDelayed(this, 1_000)
        }
    }
            else -> {  // periodic position poll
        val c = f.player
        // UI updates are skipped while the seek bar is scrubbed, but progress saving and the sleep
        // timer still run.
        if (c != null && !f.scrubbing) {
            val b = f.binding!!
            val duration = c.engine?.getDuration() ?: 0L
            val position = c.position
            // Loading is hidden only when the position advanced since a real earlier poll; -1
            // marks the first poll.
            if (position > f.lastPosition && f.lastPosition >= 0) b.loading.visibility = View.GONE
            // While playback advances past 2 s with controls shown, the auto-hide is pushed back.
            if (!f.controlsHidden && position > 2000 && position > f.lastPosition &&
                f.lastPosition >= 0) f.resetHideTimer()
            f.lastPosition = position
            f.updatePlayPauseIcon(c.engine?.isPlaying() == true)
            b.seekBar.durationMs = duration
            b.seekBar.positionMs = position

            // An unknown duration leaves the time labels unchanged.
            if (duration > 0) {
                b.positionText.text = TimeUtils.format(position)
                b.durationText.text = "-" + TimeUtils.format(
                    (duration - position).coerceAtLeast(0L))
            }

            val videoInfo = c.engine?.getVideoInfo()
            val engineLabel = videoInfo?.engine?.let {
                if (it == PlaybackEngine.EXO) "ExoPlayer" else "mpv" }
            val resolution = if (videoInfo != null && videoInfo.width > 0 && videoInfo.height > 0)
                "${videoInfo.width}x${videoInfo.height}" else null
            val liveBadge = f.getString(R.string.player_live_badge).takeIf { f.isLive }
            // Null parts are dropped, for example "ExoPlayer  ·  1920x1080" when not live.
            b.infoText.text = listOfNotNull(engineLabel, resolution, liveBadge).joinToString("  ·  ")
        }
        // Progress is saved at most once every 10 s.
        if (System.currentTimeMillis() - f.lastSaveTime >= 10_000) {
            f.lastSaveTime = System.currentTimeMillis()
            f.saveProgress()
        }
        // The sleep timer pauses once and then clears itself.
        if (f.sleepTimerEnd > 0 && System.currentTimeMillis() >= f.sleepTimerEnd) {
            f.sleepTimerEnd = 0
            f.player?.engine?.pause()
        }
        // Reposts every 500 ms, even when there is no controller.
        f.handler.postDelayed(this, 500)
    }
        }
    }
}
