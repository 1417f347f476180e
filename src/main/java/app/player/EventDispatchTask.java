package app.player;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/**
 * kind selects how target and payload are cast: 0 is ExoMediaPlayer with a String, 1 is MpvPlayer
 * with a URL, and anything else is a VideoRendererEventListener callback.
 */
public final class EventDispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final long value;

    /**
     * Argument order differs from field order: kind comes last.
     */
    public EventDispatchTask(Object target, Object payload, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        long value = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                ExoMediaPlayer player = (ExoMediaPlayer) target;
                MediaItem mediaItem = MediaItem.fromUri((String) payload);
                ExoPlayer exoPlayer = player.exoPlayer;
                // value is the start position that travels with the item into setMediaItem().
                exoPlayer.setMediaItem(mediaItem, value);
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(true);
                break;
            case 1:
                MpvPlayer mpvPlayer = (MpvPlayer) target;
                mpvPlayer.loadFile((String) payload, value);
                break;
            default:
                // The listener (the player's) reports the first frame to analytics, and to its
                // own listeners only when payload is the very video output it holds.
                VideoRendererEventListener callback = (VideoRendererEventListener) target;
                callback.onRenderedFirstFrame(payload, value);
        }
    }
}
