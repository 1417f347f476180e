/*
 * Wraps an ExoPlayer behind PlayerEngine and passes its Player.Listener events on to the
 * PlayerCallback set by setListener. loadFile records the url and the live flag, clears anything
 * posted on mainHandler, then runs an EventDispatchTask with the url, the position and 0. On a
 * live stream, an error posts a PlaybackRefreshTask with 3000 and the url. getTracks builds track
 * ids as "group:index", and selectTrack parses them back against the same currentTracks group
 * list.
 */
package app.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import app.player2.PlayerFragment
import app.ui.PlayerCallback

/**
 * The default [PlayerEngine], on androidx.media3 ExoPlayer with [CustomRendererFactory]. It runs on
 * the thread that creates it (the main thread).
 */
class ExoMediaPlayer(context: Context) : PlayerEngine, Player.Listener {

    /**
     * loadFile and release remove all its pending callbacks, so a refresh posted for an earlier
     * stream cannot run after a new open or a release.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val exoPlayer: ExoPlayer = ExoPlayer.Builder(context, CustomRendererFactory(context)).build()

    private var listener: PlayerCallback? = null
    private var url: String? = null
    /** A live stream: its end or a failure is reported as a stop of the stream, and it is refreshed. */
    private var live = false

    init {
        // Needed for any override below to fire; release removes this registration before freeing
        // the player.
        exoPlayer.addListener(this)
    }

    override fun getTracks(): List<Track> {
        val tracks = ArrayList<Track>()
        // g is the index in the full currentTracks group list, including skipped video groups, so
        // selectTrack's getOrNull(g) finds the same group.
        exoPlayer.currentTracks.groups.forEachIndexed { g, group ->
            val type = when (group.type) {
                C.TRACK_TYPE_AUDIO -> TrackType.AUDIO
                C.TRACK_TYPE_TEXT -> TrackType.SUBTITLE
                else -> return@forEachIndexed
            }
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                // The fallback numbers by count across both types: a third track with no label and
                // no language is named "Track 3".
                val label = format.label?.takeIf { it.isNotBlank() } ?: format.language ?: "Track ${tracks.size + 1}"
                tracks.add(Track("$g:$i", type, label, format.language, group.isTrackSelected(i)))
            }
        }
        return tracks
    }

    override fun getPlayerState(): PlaybackEngine = PlaybackEngine.EXO

    override fun getVideoInfo(): StreamInfo {
        val video = exoPlayer.videoFormat
        val audio = exoPlayer.audioFormat
        // A missing format gives null codecs and zeros; coerceAtLeast also turns media3's -1 "no
        // value" fields into 0.
        return StreamInfo(
            PlaybackEngine.EXO,
            video?.codecs ?: video?.sampleMimeType,
            audio?.codecs ?: audio?.sampleMimeType,
            (video?.width ?: 0).coerceAtLeast(0),
            (video?.height ?: 0).coerceAtLeast(0),
            (video?.frameRate ?: 0f).coerceAtLeast(0f),
            (video?.bitrate ?: 0).coerceAtLeast(0).toLong()
        )
    }

    override fun isPlaying(): Boolean = exoPlayer.isPlaying

    /** Opens [url] at [position] ms; [isLive] marks a live stream. */
    override fun loadFile(position: Long, url: String, isLive: Boolean) {
        EventLog.log(PlaybackEngine.EXO, "open $url")
        this.url = url
        live = isLive
        // Drops a pending live refresh so it cannot reopen the previous url.
        mainHandler.removeCallbacksAndMessages(null)
        EventDispatchTask(this, url, position, 0).run()
    }

    override fun pause() = exoPlayer.pause()

    override fun play() = exoPlayer.play()

    /** Halts playback like [pause]; the item stays loaded. */
    override fun stop() = exoPlayer.pause()

    override fun release() {
        // The listener is cleared first, so no event can reach the callback while the player is
        // being released.
        listener = null
        mainHandler.removeCallbacksAndMessages(null)
        exoPlayer.removeListener(this)
        exoPlayer.release()
    }

    override fun seekTo(position: Long) = exoPlayer.seekTo(position)

    override fun setListener(listener: PlayerCallback) {
        this.listener = listener
    }

    override fun selectTrack(type: TrackType, track: Track?) {
        val trackType = if (type == TrackType.AUDIO) C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT
        val builder = exoPlayer.trackSelectionParameters.buildUpon()
        if (track == null) {
            // A null track, such as the subtitle "Off" row, disables the whole type.
            builder.setTrackTypeDisabled(trackType, true)
        } else {
            // An id of "1:0" selects track 0 of group 1.
            val (g, i) = track.id.split(":").map { it.toInt() }
            // A group index no longer present leaves the selection parameters unchanged.
            val group = exoPlayer.currentTracks.groups.getOrNull(g) ?: return
            builder.setTrackTypeDisabled(trackType, false)
                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
        }
        exoPlayer.trackSelectionParameters = builder.build()
    }

    override fun setSpeed(speed: Float) = exoPlayer.setPlaybackSpeed(speed)

    override fun setSurface(view: SurfaceView) = exoPlayer.setVideoSurfaceView(view)

    override fun getCurrentPosition(): Long = exoPlayer.currentPosition

    /**
     * Returns 0 instead of C.TIME_UNSET when the duration is unknown, as for a live stream.
     */
    override fun getDuration(): Long = exoPlayer.duration.takeIf { it != C.TIME_UNSET } ?: 0L

    override fun onPlaybackStateChanged(state: Int) {
        // Events that arrive with no callback set are dropped.
        val callback = listener ?: return
        when (state) {
            Player.STATE_BUFFERING -> callback.setBuffering(true)
            Player.STATE_READY -> {
                callback.setBuffering(false)
                callback.onReady()
            }
            // On a live stream, the end is reported as a non-fatal error that can be retried, not
            // as onEnded.
            Player.STATE_ENDED ->
                if (live) callback.onError("The server stopped sending this stream", false) else callback.onEnded()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        listener?.onPlayingChanged(isPlaying)
    }

    override fun onRenderedFirstFrame() {
        (listener?.target?.host?.owner as? PlayerFragment)?.onVideoStarted()
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero sizes are skipped, so the screen never computes an aspect ratio from a 0 height.
        if (videoSize.width > 0 && videoSize.height > 0) {
            listener?.onVideoSizeChanged(videoSize.pixelWidthHeightRatio, videoSize.width, videoSize.height)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        EventLog.log(PlaybackEngine.EXO, "error: ${error.errorCodeName}")
        // The error is fatal only for non-live streams.
        listener?.onError(error.message ?: error.errorCodeName, !live)
        // A live stream is opened again after a short pause.
        val u = url
        if (live && u != null) mainHandler.post(PlaybackRefreshTask(this, 3000L, u, 0L))
    }
}
