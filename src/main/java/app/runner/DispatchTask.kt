package app.runner

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Format
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Log as MediaLog
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.profileinstaller.ProfileInstaller
import androidx.work.ListenableWorker
import androidx.work.impl.ExecutionListener
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.SerialExecutorImpl
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture

import app.browse.BrowseFragment
import app.browse.ReferenceAdapter
import app.browse.TagHandler
import app.data2.FavoritesStore
import app.home.CardAdapter
import app.login.PairingDialogFragment
import app.model.ContentItem
import app.model.ContentStyle
import app.player.EventLog
import app.player.MpvPlayer
import app.player.StreamInfo
import app.web.AppUtils
import pairing.PairedCredentials

import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

/**
 * Runs one of several small tasks, selected by [opcode], on [target] with [payload].
 */
class DispatchTask(
    @JvmField val target: Any,
    @JvmField val opcode: Int,
    @JvmField val payload: Any,
) : Runnable {

    /**
     * The extra argument is not kept; only target, opcode and payload are stored.
     */
    constructor(target: Any, payload: Format, extra: DecoderReuseEvaluation, opcode: Int) : this(target, opcode, payload)

    /**
     * Run for opcode 26. The empty synchronized block waits until no other thread holds the lock,
     * then the listener is told that the video renderer was disabled.
     */
    private fun notifyVideoDisabled() {
        val listener = target as VideoRendererEventListener
        val counters = payload as DecoderCounters
        // Acquires and releases the lock once before going on.
        synchronized(counters) {
        }
        listener.onVideoDisabled(counters)
    }

    /**
     * Each opcode casts target and payload to fixed types, so a mismatched pair throws
     * ClassCastException. Any other opcode falls into the surface branch, among them 12 (player
     * state updates, which only media3's own ExoPlayerImpl can apply) and 20/21 (HLS playlist
     * reloads; media3's HLS module is not in this build).
     */
    override fun run() {
        when (opcode) {
            0 -> {
                val listeners = target as MutableList<ExecutionListener>
                val workId = payload as WorkGenerationalId
                // Every listener is given workId with false while the list is held.
                synchronized(listeners) {
                    val it = listeners.iterator()
                    while (it.hasNext()) {
                        it.next().onExecuted(workId, false)
                    }
                }
            }
            1 -> {
                val workerResult = target as Future<*>
                val task = payload as SettableFuture<*>
                // Cancels, with interruption allowed, only when the worker's result future was cancelled; otherwise the
                // task is left alone.
                if (workerResult.isCancelled) {
                    task.cancel(true)
                }
            }
            2 -> {
                val launcher = target as WorkLauncher
                val token = payload as StartStopToken
                launcher.stopWork(token, 3)
            }
            3 -> {
                val listeners = target as List<ConstraintListener<Any?>>
                val tracker = payload as ConstraintTracker<*>
                listeners.forEach { it.onConstraintChanged(tracker.state) }
            }
            4 -> {
                val worker = target as ListenableWorker
                val task = payload as SettableFuture<androidx.work.ForegroundInfo>
                // Unlike opcode 1, the task is completed with the worker's foreground info when
                // the worker is still running.
                if (!worker.isStopped) {
                    task.setFuture(worker.foregroundInfoAsync)
                } else {
                    task.cancel(true)
                }
            }
            5 -> {
                val future = target as SettableFuture<ListenableWorker.Result>
                val result = payload as ListenableFuture<ListenableWorker.Result>
                synchronized(future) {
                    // When the delegate's result was cancelled (its constraints became unmet), the
                    // future gets a retry instead of the supplied result.
                    if (result.isCancelled) {
                        future.set(ListenableWorker.Result.retry())
                    } else {
                        future.setFuture(result)
                    }
                }
            }
            6 -> {
                val engine = target as MpvPlayer
                val url = payload as String
                // Runs only while no picture has arrived and no reload is queued.
                if (!engine.videoReady && !engine.loadPending) {
                    val vid = engine.mpv.getPropertyString("vid")
                    // Counts as a video stream when mpv reports a vid other than "no", or when
                    // tracks exist and dwidth is known.
                    val softFallback = (vid != null && vid != "no" && !vid.isBlank()) ||
                        (engine.tracks.isNotEmpty() && engine.mpv.getPropertyInt("dwidth") != null)
                    if (softFallback) {
                        // Set before reloading so a second run of this check does not reload
                        // again.
                        engine.loadPending = true
                        EventLog.log(engine.engine, "no picture from hardware decoding; retrying in software")
                        Log.w("MpvEngine", "no picture from hardware decoding; retrying in software")
                        // Turning off hwdec before loadFile makes the reload decode in software
                        // from startPosition.
                        engine.mpv.setOptionString("hwdec", "no")
                        engine.loadFile(url, engine.startPosition)
                    }
                }
            }
            7 -> {
                val engine = target as MpvPlayer
                engine.listener?.onVideoSizeChanged(1.0f, (payload as StreamInfo).width, (payload as StreamInfo).height)
            }
            8 -> {
                val engine = target as MpvPlayer
                engine.mpv.attachSurface(payload as Surface)
                engine.mpv.setOptionString("force-window", "yes")
                engine.mpv.setOptionString("vo", "gpu")
                engine.surfaceReady = true
                // Cleared before loadFile so a URL queued before the surface existed is loaded
                // once.
                val pending = engine.pendingUrl
                if (pending != null) {
                    engine.pendingUrl = null
                    engine.loadFile(pending, engine.pendingStart)
                }
            }
            9 -> {
                (payload as NetworkTypeObserver.Listener).onNetworkTypeChanged((target as NetworkTypeObserver).networkType)
            }
            10 -> {
                val browseFragment = target as BrowseFragment
                val binding = browseFragment.binding
                // Nothing happens when binding is null.
                if (binding != null) {
                    val minWidth = browseFragment.resources.getDimensionPixelSize(2131165360)
                    val padding = browseFragment.resources.getDimensionPixelSize(2131165328)
                    val recycler = binding.list
                    // Usable width never drops below minWidth. Example: recycler width 1000,
                    // padding 20 and minWidth 300 give available 960 and 3 columns.
                    val available = (recycler.getWidth() - padding * 2).let {
                        if (it < minWidth) minWidth else it
                    }
                    var columns = available / minWidth
                    // At least two columns, so cards can be narrower than minWidth. Example:
                    // available 500 and minWidth 300 give 1 column, raised to 2.
                    if (columns < 2) columns = 2
                    // Gaps come out before splitting. Example: 960 wide, 3 columns and a 16 gap
                    // give (960 - 32) / 3 = 309.
                    val cardWidth = (available - (columns - 1) * browseFragment.resources.getDimensionPixelSize(2131165371)) / columns
                    val cards = CardAdapter(
                        ContentStyle.POSTER,
                        browseFragment.viewLifecycleOwner.lifecycleScope,
                        ReferenceAdapter(1, browseFragment, BrowseFragment::class.java, "open", "open(Lcom/cytavex/tv/model/ContentItem;)V", 0, 5) as (ContentItem) -> Unit,
                        TagHandler(browseFragment, 0) as (ContentItem) -> Unit,
                        ReferenceAdapter(
                            1,
                            browseFragment.favouritesHolder.value as FavoritesStore,
                            FavoritesStore::class.java,
                            "contains",
                            "contains(Lcom/cytavex/tv/model/ContentItem;)Z",
                            0,
                            6,
                        ) as (ContentItem) -> Boolean,
                        TagHandler(browseFragment, 1) as (ContentItem) -> Float,
                        cardWidth,
                    )
                    recycler.setLayoutManager(androidx.recyclerview.widget.GridLayoutManager(browseFragment.requireContext(), columns))
                    recycler.setAdapter(cards)
                    cards.submitList(payload as List<Nothing>)
                    binding.icon.requestFocus()
                    // The listener is added only after the layout manager, adapter and items are
                    // set.
                    recycler.getViewTreeObserver().addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                        // After the first layout the listener removes itself and the first card
                        // takes the focus.
                        override fun onGlobalLayout() {
                            recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            recycler.getChildAt(0)?.requestFocus()
                        }
                    })
                }
            }
            11 -> {
                val activity = target as androidx.activity.ComponentActivity
                val dispatcher = payload as androidx.activity.OnBackPressedDispatcher
                // Once created, the activity's back-invoked dispatcher feeds this dispatcher.
                activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                        dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
                    }
                })
            }
            13 -> {
                val message = payload as PlayerMessage
                try {
                    // Acquires and releases the message's lock once before delivering it.
                    synchronized(message) {
                    }
                    try {
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        // In finally, so markAsProcessed(true) runs even when delivery throws.
                        message.markAsProcessed(true)
                    }
                } catch (e: ExoPlaybackException) {
                    MediaLog.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    // The failure is logged, then rethrown unchecked.
                    throw RuntimeException(e)
                }
            }
            14 -> {
                val dialog = target as PairingDialogFragment
                // Nothing is delivered unless the dialog is added.
                if (dialog.isAdded) {
                    val creds = payload as PairedCredentials
                    val bundle = AppUtils.bundleOf(
                        "name" to creds.name,
                        "server" to creds.server,
                        "username" to creds.username,
                        "password" to creds.password,
                    )
                    // Delivers right away once the listener's lifecycle is at least started.
                    // Otherwise the bundle is kept under the same key until one starts.
                    dialog.parentFragmentManager.setFragmentResult("apex.pairing", bundle)
                    dialog.binding!!.status.setText(2131755154)
                    dialog.binding!!.progress.setVisibility(View.GONE)
                    dialog.dismiss()
                }
            }
            15 -> {
                val listener = target as AudioRendererEventListener
                val format = payload as Format
                listener.onAudioInputFormatChanged(format, null)
            }
            16 -> {
                val listener = target as AudioRendererEventListener
                val counters = payload as DecoderCounters
                // Acquires and releases the lock once before going on.
                synchronized(counters) {
                }
                listener.onAudioDisabled(counters)
            }
            17 -> {
                (target as AudioRendererEventListener).onAudioTrackInitialized(payload as AudioSink.AudioTrackConfig)
            }
            18 -> {
                // Delay is 5000 to 5999 ms; Math.max(1000, 1) is always 1000.
                val delay = Random().nextInt(Math.max(1000, 1)) + 5000
                val context = payload as Context
                // The profile is written off the main thread.
                val callback = Runnable { Thread { ProfileInstaller.writeProfile(context) }.start() }
                // From API 28 the main-looper handler is an async one.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    android.os.Handler.createAsync(Looper.getMainLooper())
                } else {
                    android.os.Handler(Looper.getMainLooper())
                }
                handler.postDelayed(callback, delay.toLong())
            }
            19 -> {
                val block = payload as Runnable
                val executor = target as SerialExecutorImpl
                // The executor runs block, then schedules its next task. Opcode 22 does the same
                // with target and payload swapped.
                executor.execute(block)
            }
            22 -> {
                val block = target as Runnable
                val executor = payload as SerialExecutorImpl
                executor.execute(block)
            }
            23 -> {
                // The extractor output keeps the seek map and, once prepared, refreshes its source
                // info with the map's duration and seekability.
                val seekMap = payload as SeekMap
                (target as ExtractorOutput).seekMap(seekMap)
            }
            24 -> {
                val listener = target as VideoRendererEventListener
                listener.onVideoSizeChanged(payload as VideoSize)
            }
            25 -> {
                val listener = target as VideoRendererEventListener
                val format = payload as Format
                listener.onVideoInputFormatChanged(format, null)
            }
            26 -> {
                notifyVideoDisabled()
            }
            27 -> {
                (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
            }
            else -> {
                val listeners = target as CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>
                var newSurfaceTexture = payload as SurfaceTexture
                var newSurface = Surface(newSurfaceTexture)
                // CopyOnWriteArrayList iterates over a snapshot, so concurrent changes to the
                // listeners do not throw here.
                for (listener in listeners) {
                    listener.onVideoSurfaceCreated(newSurface)
                }
            }
        }
    }
}
