/*
 * Runs libmpv behind the PlayerEngine interface. Control calls post tasks to the dedicated mpv
 * HandlerThread, so libmpv is driven from one thread in posting order. Work for the listener side
 * goes through the main-thread handler. libmpv property events update volatile fields such as
 * position, duration, paused and videoReady, which the getters read from other threads. A load
 * requested before the surface is ready is parked in pendingUrl and pendingStart. Otherwise a task
 * is posted to the mpv thread, and the two-argument loadFile issues the loadfile command and
 * re-arms the 12-second watchdog.
 */
package app.player

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.SurfaceView
import app.runner.SetPropertyTask
import app.ui.PlayerCallback
import dev.jdtech.mpv.MPVLib
import org.json.JSONArray

class MpvPlayer(context: Context) : PlayerEngine, MPVLib.EventObserver {

    /**
     * Tags log entries and the initial StreamInfo.
     */
    @JvmField val engine: PlaybackEngine = PlaybackEngine.MPV

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The thread starts at construction; every task posted through mpvHandler runs on it, one
     * after another.
     */
    @JvmField
    val mpvThread = HandlerThread("apex-mpv").apply { start() }
    @JvmField
    val mpvHandler = Handler(mpvThread.looper)
    /**
     * If create returns null, construction throws, so mpv is never null afterwards.
     */
    @JvmField
    val mpv = MPVLib.create(context)
        ?: throw IllegalStateException("libmpv failed to initialise")

    @JvmField
    var listener: PlayerCallback? = null
    /**
     * Set by loadFile while surfaceReady is false, together with pendingStart.
     */
    var pendingUrl: String? = null
    var pendingStart: Long = 0L
    /**
     * Written from surface callbacks and read by loadFile on other threads, hence volatile.
     */
    @Volatile var surfaceReady = false
    @JvmField
    @Volatile var videoReady = false
    @JvmField
    var loadPending = false
    @JvmField
    @Volatile var currentUrl: String? = null

    @Volatile var paused = true
    @JvmField
    @Volatile var tracks: List<Track> = emptyList()
    @Volatile var position: Long = 0L
    /** The start of the current load, in ms. */
    @Volatile var startPosition: Long = 0L
    @JvmField
    @Volatile var duration: Long = 0L
    /** True once libmpv reports a time-pos. */
    @Volatile var positionKnown = false
    /** A live stream: its end is reported as a stop of the stream. */
    @Volatile var live = false

    @JvmField
    @Volatile var state: StreamInfo = StreamInfo(engine, null, null, 0, 0, 0f, 0L)
    /**
     * Each load and release remove any queued watchdog before going further, so repeated loads
     * never stack delayed copies.
     */
    @JvmField
    val watchdog = MpvCommandTask(this, 0)

    init {
        // This is the first task posted to the mpv thread, so it runs before any command posted
        // later.
        mpvHandler.post(MpvCommandTask(this, 4))
    }

    override fun selectTrack(trackType: TrackType, track: Track?) {
        // These are mpv's audio and subtitle track properties; any type other than AUDIO maps to
        // sid.
        val name = if (trackType == TrackType.AUDIO) "aid" else "sid"
        mpvHandler.post(SetPropertyTask(this, name, track, 3))
    }

    override fun stop() { mpvHandler.post(MpvCommandTask(this, 5)) }

    override fun pause() { mpvHandler.post(MpvCommandTask(this, 5)) }

    override fun play() { mpvHandler.post(MpvCommandTask(this, 1)) }

    override fun seekTo(positionMs: Long) { mpvHandler.post(SeekTask(this, positionMs)) }

    override fun setSpeed(rate: Float) { mpvHandler.post(SpeedTask(this, rate)) }

    override fun release() {
        listener = null
        mainHandler.removeCallbacks(watchdog)
        mpvHandler.post(MpvCommandTask(this, 9))
    }

    override fun setListener(callback: PlayerCallback) { listener = callback }

    override fun setSurface(view: SurfaceView) {
        view.holder.addCallback(SurfaceCallback(player = this))
        // A surface that already exists (after an engine switch) gets no surfaceCreated call.
        if (view.holder.surface?.isValid == true) SurfaceCallback(player = this).surfaceCreated(view.holder)
    }

    override fun getTracks(): List<Track> = tracks

    override fun getPlayerState(): PlaybackEngine = engine

    /**
     * Stays false after a load until the first time-pos arrives, even when mpv is unpaused.
     */
    override fun isPlaying(): Boolean = !paused && positionKnown

    override fun getDuration(): Long = duration

    /** Last time-pos reported by libmpv, in ms. */
    override fun getCurrentPosition(): Long = position

    override fun getVideoInfo(): StreamInfo = state

    /** Opens [url] at [startMs]; deferred until the surface exists. */
    override fun loadFile(startMs: Long, url: String, isLive: Boolean) {
        EventLog.log(engine, "open $url")
        live = isLive
        positionKnown = false
        currentUrl = url
        // live, positionKnown and currentUrl are updated even when the open is parked.
        if (!surfaceReady) {
            pendingUrl = url
            pendingStart = startMs
            return
        }
        mpvHandler.post(EventDispatchTask(this, url, startMs, 1))
    }

    /** Loads [url] in mpv starting at [startMs] and re-arms the 12s watchdog. */
    fun loadFile(url: String, startMs: Long) {
        mainHandler.post(MpvCommandTask(this, 2))
        currentUrl = url
        startPosition = startMs
        videoReady = false
        // A zero or negative start uses a plain loadfile.
        if (startMs > 0L) {
            // The start offset is truncated to whole seconds: 90500 ms becomes start=90.
            // Since mpv 0.38 the insertion index (-1) comes before the per-file options.
            mpv.command(arrayOf("loadfile", url, "replace", "-1", "start=${startMs / 1000}"))
        } else {
            mpv.command(arrayOf("loadfile", url))
        }
        // Unpauses after every load, whatever the earlier pause state.
        mpv.setPropertyBoolean("pause", false)
        mainHandler.removeCallbacks(watchdog)
        // The watchdog fires 12000 ms after the latest load unless it is removed first.
        mainHandler.postDelayed(watchdog, 12000L)
    }

    override fun event(key: Int) {}

    override fun eventProperty(name: String, value: Double) {}

    override fun eventProperty(name: String, value: Boolean) {
        when (name) {
            "pause" -> {
                paused = value
                mainHandler.post(StateNotifyTask(this, value, 0))
            }
            "eof-reached" -> if (value) {
                // True only when EOF comes before any video dimensions and within the first 30 s,
                // e.g. position 12000 with videoReady false; at 45000 it is false. Live streams
                // always pass true.
                val eofDuringResume = !videoReady && position < 30000L
                mainHandler.post(StateNotifyTask(live || eofDuringResume, this))
            }
        }
    }

    override fun eventProperty(name: String, value: Long) {
        when (name) {
            "time-pos" -> { position = value * 1000; positionKnown = true }
            "duration" -> duration = value * 1000
            // dwidth goes >0 once mpv has decoded actual video dimensions.
            "dwidth"   -> if (value > 0L && !videoReady) {
                videoReady = true
                mainHandler.post(MpvCommandTask(this, 6))
                mpvHandler.post(MpvCommandTask(this, 7))
            }
        }
    }

    override fun eventProperty(name: String, value: String) {}

    override fun eventProperty(name: String) {
        // Names other than track-list are ignored.
        if (name == "track-list") mpvHandler.post(MpvCommandTask(this, 8))
    }

    /** Parses mpv's track-list into audio and subtitle tracks and publishes them. */
    fun loadTracks() {
        // A missing property or invalid JSON leaves the previous track list in place.
        val raw = mpv.getPropertyString("track-list") ?: return
        val arr = runCatching { JSONArray(raw) }.getOrNull() ?: return

        val parsed = buildList<Track> {
            for (i in 0 until arr.length()) {
                val json = arr.optJSONObject(i) ?: continue
                // Entries of any other type, such as video, are skipped.
                val type = when (json.optString("type")) {
                    "audio" -> TrackType.AUDIO
                    "sub"   -> TrackType.SUBTITLE
                    else    -> continue
                }
                val id = json.optInt("id", -1)
                // Real track ids are >= 0; reject only the -1/absent sentinel.
                if (id < 0) continue
                // optString yields blank or the text null for absent values, so both count as
                // missing. The title falls back to lang, then to "Track 3" for id 3.
                val lang = json.optString("lang").takeIf { it.isNotBlank() && it != "null" }
                val title = json.optString("title").takeIf { it.isNotBlank() && it != "null" }
                    ?: lang ?: "Track $id"
                add(Track(id.toString(), type, title, lang, json.optBoolean("selected", false)))
            }
        }
        // The whole list is swapped at once, so readers see either the old list or the new one.
        tracks = parsed
        mainHandler.post(MpvCommandTask(this, 3))
    }
}
