/*
 * Restarts an ExoMediaPlayer's stream: it stops the player and clears its items, then posts an
 * EventDispatchTask of kind 0 that reloads label at timestampMs.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlaybackRefreshTask implements Runnable {
    public final ExoMediaPlayer player;
    public final long delayMs;
    public final String label;
    public final long timestampMs;

    public PlaybackRefreshTask(ExoMediaPlayer player, long delayMs, String label, long timestampMs) {
        this.player = player;
        this.delayMs = delayMs;
        this.label = label;
        this.timestampMs = timestampMs;
    }

    @Override
    public final void run() {
        ExoMediaPlayer player = this.player;
        long delayMs = this.delayMs;
        String label = this.label;
        long timestampMs = this.timestampMs;
        // Stop the player and remove every media item, then load the stream again after the delay.
        ExoPlayer exoPlayer = player.exoPlayer;
        exoPlayer.stop();
        int size = exoPlayer.getMediaItemCount();
        // The min with Integer.MAX_VALUE leaves size unchanged; for 3 items, removeMediaItems(0,
        // 3) clears the list.
        int removeCount = Math.min(Integer.MAX_VALUE, size);
        if (size > 0 && removeCount != 0) {
            exoPlayer.removeMediaItems(0, removeCount);
        }
        // Posted rather than run here, so the reload starts delayMs after the player was cleared.
        player.mainHandler.postDelayed(new EventDispatchTask(player, label, timestampMs, 0), delayMs);
    }
}
