/*
 * Kind 0 counts the next-episode hint down once a second and starts the next episode at zero. Any
 * other kind polls every 500 ms: it refreshes the seek bar, the time texts and the info line,
 * saves progress and pauses playback when the sleep timer runs out. Both kinds repost themselves
 * on fragment.handler, so stopping them means removing them from that handler.
 */
package app.player2

import android.view.View
import app.R
import app.player.PlaybackEngine
import app.util.TimeUtils

/** Runnables that drive the player's timers, chosen by [kind]. */
class PlaybackTicker(
    private val fragment: PlayerFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {  // next-episode countdown
        val binding = fragment.binding ?: return
        // A count already at zero or below ends the countdown without reposting.
        if (fragment.hintSeconds <= 0) return
        fragment.hintSeconds--
        if (fragment.hintSeconds == 0) {
            binding.nextButton.setText(R.string.player_hint_starting)
            fragment.findNextEpisode()?.let { fragment.onEpisodeSelected(it) }
            // The next episode plays under the button's own label again.
            binding.nextButton.setText(R.string.controller_seek_hint)
        } else {
            binding.nextButton.text = fragment.getString(R.string.player_hint_counting, fragment.hintSeconds)
            fragment.handler.postDelayed(this, 1_000)
        }
    }
            else -> {  // periodic position poll
        val controller = fragment.player
        // UI updates are skipped while the seek bar is scrubbed, but progress saving and the sleep
        // timer still run.
        if (controller != null && !fragment.scrubbing) {
            val b = fragment.binding!!
            val duration = controller.engine?.getDuration() ?: 0L
            val position = controller.position
            // A lastPosition of -1 marks a fresh load, as PlayerSetupCoroutine sets it. The
            // spinner hides only once the position moves past an earlier real reading.
            if (position > fragment.lastPosition && fragment.lastPosition >= 0) b.loading.visibility = View.GONE
            // While the controls show, playback that advances beyond 2 s calls resetHideTimer on
            // every poll.
            if (!fragment.controlsHidden && position > 2000 && position > fragment.lastPosition &&
                fragment.lastPosition >= 0) fragment.resetHideTimer()
            fragment.lastPosition = position
            fragment.updatePlayPauseIcon(controller.engine?.isPlaying() == true)
            b.seekBar.durationMs = duration
            b.seekBar.positionMs = position

            if (duration > 0) {
                b.positionText.text = TimeUtils.format(position)
                // For example, a duration of 60000 and a position of 45000 format 15000.
                // coerceAtLeast keeps the remaining time at zero when the position overruns the
                // duration.
                b.durationText.text = "-" + TimeUtils.format(
                    (duration - position).coerceAtLeast(0L))
            }

            val videoInfo = controller.engine?.getVideoInfo()
            val engineLabel = videoInfo?.engine?.let {
                if (it == PlaybackEngine.EXO) "ExoPlayer" else "mpv" }
            val resolution = if (videoInfo != null && videoInfo.width > 0 && videoInfo.height > 0)
                "${videoInfo.width}x${videoInfo.height}" else null
            val liveBadge = fragment.getString(R.string.player_live_badge).takeIf { fragment.isLive }
            // Missing parts are dropped, so a stream with no known size joins only the engine
            // label and the live badge.
            b.infoText.text = listOfNotNull(engineLabel, resolution, liveBadge).joinToString("  ·  ")
        }
        // Progress is saved at most once per 10 s of wall-clock time.
        if (System.currentTimeMillis() - fragment.lastSaveTime >= 10_000) {
            fragment.lastSaveTime = System.currentTimeMillis()
            fragment.saveProgress()
        }
        // A sleepTimerEnd of 0 means no timer. Clearing it on expiry makes the pause happen only
        // once.
        if (fragment.sleepTimerEnd > 0 && System.currentTimeMillis() >= fragment.sleepTimerEnd) {
            fragment.sleepTimerEnd = 0
            fragment.player?.engine?.pause()
        }
        fragment.handler.postDelayed(this, 500)
    }
        }
    }
}
