package app.runner

import Q.O_2

import V.T_2
import V.d0_2

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.S_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import c0.B_2
import c0.D_2
import c0.E_2
import c0.H_2
import c0.b0_2
import c0.e0_2
import c0.g0_2

import app.audio.N_2

import app.browse.BrowseFragment
import app.browse.ReferenceAdapter
import app.browse.TagHandler
import app.data2.FavoritesStore
import app.home.CardAdapter
import app.login.PairingDialogFragment
import app.model.ContentStyle
import app.player.EventLog
import app.player.MpvPlayer
import app.player.StreamInfo
import pairing.PairedCredentials

import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

import w0.z_2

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
    constructor(target: Any, payload: V.p_2, extra: c0.h_2, opcode: Int) : this(target, opcode, payload)

    /**
     * Run for opcode 26. The empty synchronized block waits until no other thread holds the lock,
     * then playback.K is cleared after the recorder call.
     */
    private fun clearSession() {
        val session = target as J1.c_2
        val lock = payload as c0.g_2
        // Acquires and releases the lock once before going on.
        synchronized(lock) {
        }
        val holder = session.k as B_2
        val device = Y.v_2.a
        val playback = holder.j
        val recorder = playback.r
        val recordedState = recorder.F(recorder.m.d as o0.B_2)
        recorder.I(recordedState, 1020, B0.a_2(recordedState, lock, 19))
        playback.K = null
    }

    /**
     * Each opcode casts target and payload to fixed types, so a mismatched pair throws
     * ClassCastException. Any opcode outside 0 to 27 falls into the surface branch.
     */
    override fun run() {
        // Assigned only by opcode 12.
        var minLessFieldsV3: Long
        when (opcode) {
            0 -> {
                val adapter = target as i_2
                val item = payload as J1.j
                // Every element of j is given item with false while adapter.k is held.
                synchronized(adapter.k) {
                    val it = (adapter.j as java.util.ArrayList<d_2>).iterator()
                    while (it.hasNext()) {
                        it.next().c(item, false)
                    }
                }
            }
            1 -> {
                val viewModel = target as v_2
                val task = payload as L1.k_2
                // Cancels, with interruption allowed, only when y.a is an L1.a_2; otherwise the
                // task is left alone.
                if (viewModel.y.a is L1.a_2) {
                    task.cancel(true)
                }
            }
            2 -> {
                val repo = target as C1.d_2
                val category = payload as o_2
                repo.b.p(category, 3)
            }
            3 -> {
                val playerListener = target as List<G1.c_2>
                val event = payload as H1.f
                playerListener.forEach { it.a(event.e) }
            }
            4 -> {
                val channelList = target as K1.t_2
                val task = payload as L1.k_2
                // Unlike opcode 1, the task is completed with m.a() when the state is not L1.a_2.
                if (channelList.j.a !is L1.a_2) {
                    task.l(channelList.m.a())
                } else {
                    task.cancel(true)
                }
            }
            5 -> {
                val worker = target as ConstraintTrackingWorker
                val result = payload as n2.b_2
                synchronized(worker.o) {
                    // When p is set, the future gets a new A1.p_2 instead of the supplied result.
                    // Both paths run under worker.o.
                    if (worker.p) {
                        val future = worker.q
                        val tag = N1.a_2.a
                        future.j(A1.p_2())
                    } else {
                        worker.q.l(result)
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
                    val softFallback = (vid != null && vid != "no" && !Z2.l_2.o0(vid)) ||
                        (engine.tracks.isNotEmpty() && engine.mpv.getPropertyInt("dwidth") != null)
                    if (softFallback) {
                        // Set before reloading so a second run of this check does not reload
                        // again.
                        engine.loadPending = true
                        EventLog.Companion.instance.log(engine.engine, "no picture from hardware decoding; retrying in software")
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
                engine.listener?.L(1.0f, (payload as StreamInfo).width, (payload as StreamInfo).height)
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
                (payload as s0.f).a((target as Y.o_2).c())
            }
            10 -> {
                val homeFragment = target as BrowseFragment
                val root = homeFragment.binding
                // Nothing happens when binding is null.
                if (root != null) {
                    val minWidth = homeFragment.l().getDimensionPixelSize(2131165360)
                    val padding = homeFragment.l().getDimensionPixelSize(2131165328)
                    val recycler = root.l as androidx.recyclerview.widget.RecyclerView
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
                    val cardWidth = (available - (columns - 1) * homeFragment.l().getDimensionPixelSize(2131165371)) / columns
                    val cardListener = CardAdapter(
                        ContentStyle.POSTER,
                        S_2.e(homeFragment.o()),
                        ReferenceAdapter(1, homeFragment, BrowseFragment::class.java, "open", "open(Lcom/cytavex/tv/model/ContentItem;)V", 0, 5),
                        TagHandler(homeFragment, 0),
                        ReferenceAdapter(
                            1,
                            homeFragment.favouritesHolder.getValue() as FavoritesStore,
                            FavoritesStore::class.java,
                            "contains",
                            "contains(Lcom/cytavex/tv/model/ContentItem;)Z",
                            0,
                            6,
                        ),
                        TagHandler(homeFragment, 1),
                        cardWidth,
                    )
                    homeFragment.L()
                    recycler.setLayoutManager(androidx.recyclerview.widget.GridLayoutManager(columns))
                    recycler.setAdapter(cardListener)
                    cardListener.s(payload as List<Nothing>)
                    (root.j_2 as android.widget.ImageView).requestFocus()
                    // The listener is added only after the layout manager, adapter and items are
                    // set.
                    recycler.getViewTreeObserver().addOnGlobalLayoutListener(Z1.q_2(0, recycler))
                }
            }
            11 -> {
                val activity = target as i.j
                val flag = c.l_2.B_3
                activity.j_2.a(c.f(payload as c.x_2, activity))
            }
            12 -> {
                val playback = target as E_2
                val arg = payload as H_2
                // C counts pending updates; the timeline work below runs only when it reaches
                // zero.
                playback.C -= arg.b
                val remainingDiscontinuities = playback.C
                if (arg.d) {
                    playback.D = arg.e
                    // E stays set across partial updates and is reset at the end of a completed
                    // batch.
                    playback.E = true
                }
                if (remainingDiscontinuities == 0) {
                    val newTimelineInfo = (arg.f as b0_2).a
                    if (!playback.c0_3.a.p() && newTimelineInfo.p()) {
                        playback.d0 = -1
                        playback.e0 = 0L
                    }
                    if (!newTimelineInfo.p()) {
                        val timeline = java.util.Arrays.asList(*(newTimelineInfo as g0_2).h)
                        // Both lists must be the same size because entries are paired by index.
                        Y.a_2.i(timeline.size == playback.o.size)
                        for (i in timeline.indices) {
                            (playback.o[i] as D_2).b = timeline[i] as T_2
                        }
                    }
                    var positionTimeMsChanged: Boolean
                    if (playback.E) {
                        positionTimeMsChanged = (arg.f as b0_2).b != playback.c0_3.b ||
                            (arg.f as b0_2).d != playback.c0_3.s
                        if (positionTimeMsChanged) {
                            if (!newTimelineInfo.p() && !(arg.f as b0_2).b.b()) {
                                val mediaPeriodContent = (arg.f as b0_2).b
                                val mediaPeriodPositionUs = (arg.f as b0_2).d
                                newTimelineInfo.g(mediaPeriodContent.a, playback.n)
                                // Position is the period position plus n.e, which g() fills for
                                // that period.
                                minLessFieldsV3 = mediaPeriodPositionUs + playback.n.e
                            } else {
                                minLessFieldsV3 = (arg.f as b0_2).d
                            }
                        } else {
                            // The sentinel -9223372036854775807L is passed instead of a position
                            // when nothing changed or E was not set.
                            minLessFieldsV3 = -9223372036854775807L
                        }
                    } else {
                        minLessFieldsV3 = -9223372036854775807L
                        positionTimeMsChanged = false
                    }
                    playback.E = false
                    playback.B((arg.f as b0_2), 1, positionTimeMsChanged, playback.D, minLessFieldsV3, -1)
                }
            }
            13 -> {
                val message = payload as e0_2
                try {
                    // Acquires and releases the message's lock once before delivering it.
                    synchronized(message) {
                    }
                    try {
                        message.a.c(message.d, message.e)
                    } finally {
                        // In finally, so b(true) runs even when delivery throws.
                        message.b(true)
                    }
                } catch (e: c0.n_2) {
                    Y.a_2.n("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    // The failure is logged, then rethrown unchecked.
                    throw RuntimeException(e)
                }
            }
            14 -> {
                val dialog = target as PairingDialogFragment
                // Nothing is delivered unless dialog.r() is true.
                if (dialog.r()) {
                    val creds = payload as PairedCredentials
                    val bundle = A1.A_2.f(
                        D2.f("name", creds.name),
                        D2.f("server", creds.server),
                        D2.f("username", creds.username),
                        D2.f("password", creds.password),
                    )
                    val manager = dialog.k()
                    val resultListener = manager.n.get("apex.pairing") as O_2?
                    if (resultListener != null) {
                        // Delivers right away once the listener's lifecycle is at least started.
                        if (resultListener.a.d.compareTo(androidx.lifecycle.o_2.STARTED) >= 0) {
                            resultListener.b.g(bundle)
                        } else {
                            // Otherwise the bundle is kept in manager.m under the same key.
                            manager.m.put("apex.pairing", bundle)
                        }
                    } else {
                        manager.m.put("apex.pairing", bundle)
                    }
                    if (Log.isLoggable("FragmentManager", 2)) {
                        Log.v("FragmentManager", "Setting fragment result with key apex.pairing and result " + bundle)
                    }
                    (dialog.binding!!.i as TextView).setText(2131755154)
                    (dialog.binding!!.k as ProgressBar).setVisibility(8)
                    dialog.P(false, false)
                }
            }
            15 -> {
                val playback = target as J1.r_2
                val device = Y.v_2.a
                val listener = (playback.l as B_2).j
                val q = payload as V.p_2
                listener.L = q
                val sink = listener.r
                sink.I(sink.H(), 1009, d0.c_2(17))
            }
            16 -> {
                val playback = target as J1.r_2
                val lock = payload as c0.g_2
                // Acquires and releases the lock once before going on.
                synchronized(lock) {
                }
                val holder = playback.l as B_2
                val device = Y.v_2.a
                val player = holder.j
                val recorder = player.r
                recorder.I(recorder.F(recorder.m.d as o0.B_2), 1013, d0.c_2(13))
                player.L = null
            }
            17 -> {
                (target as e0.p_2).y(payload as N_2)
            }
            18 -> {
                // Delay is 5000 to 5999 ms; Math.max(1000, 1) is always 1000.
                val delay = Random().nextInt(Math.max(1000, 1)) + 5000
                val context = payload as Context
                val callback = g1.g_2(context, 0)
                // From API 28 the main-looper handler comes from g1.j.a.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    g1.j.a(Looper.getMainLooper())
                } else {
                    android.os.Handler(Looper.getMainLooper())
                }
                handler.postDelayed(callback, delay.toLong())
            }
            19 -> {
                val block = payload as Runnable
                val lock = target as K1.o_2
                try {
                    block.run()
                } finally {
                    // In finally, so lock.a() runs even if block throws. Opcode 22 does the same
                    // with target and payload swapped.
                    lock.a()
                }
            }
            20 -> {
                val unmuter = (target as i0.s_2).l
                val order = payload as i0.k_2
                ((unmuter.k as i0.m_2).k.m[order.v] as j0.b_2).c(true)
            }
            21 -> {
                val loader = target as j0.b_2
                // r is reset before the new Uri is handed to e.
                loader.r = false
                loader.e(payload as Uri)
            }
            22 -> {
                val block = target as Runnable
                val lock = payload as K1.o_2
                try {
                    block.run()
                } finally {
                    lock.a()
                }
            }
            23 -> {
                val source = target as o0.O_2
                val dynamicTimeline = payload as z_2
                // The given timeline is kept only when A is null.
                if (source.A == null) {
                    source.I = dynamicTimeline
                } else {
                    source.I = w0.r_2(-9223372036854775807L)
                }
                source.J = dynamicTimeline.l()
                // K is true only when P is false and l() returns the sentinel; L then becomes 7
                // instead of 1.
                source.K = !source.P && dynamicTimeline.l() == -9223372036854775807L
                source.L = if (source.K) 7 else 1
                // When E is set, p.u gets the new values; otherwise z() runs.
                if (source.E) {
                    source.p.u(source.J, dynamicTimeline.c(), source.K)
                } else {
                    source.z()
                }
            }
            24 -> {
                val playback = target as J1.c_2
                val device = Y.v_2.a
                val listener = (playback.k as B_2).j
                val callback = c0.z_2(payload as d0_2)
                listener.l.e(25, callback)
            }
            25 -> {
                val playback = target as J1.c_2
                val device = Y.v_2.a
                val listener = (playback.k as B_2).j
                val q = payload as V.p_2
                listener.K = q
                val sink = listener.r
                sink.I(sink.H(), 1017, d0.c_2(15))
            }
            26 -> {
                clearSession()
            }
            27 -> {
                (target as Q0.g_2).e(payload as Typeface)
            }
            else -> {
                val video = target as v0.k_2
                var oldSurface = video.p
                var oldSurfaceHolder = video.q
                var newSurfaceTexture = payload as SurfaceTexture
                var newSurface = Surface(newSurfaceTexture)
                // p holds the texture and q the surface built from it.
                video.p = newSurfaceTexture
                video.q = newSurface
                // CopyOnWriteArrayList iterates over a snapshot, so concurrent changes to j do not
                // throw here.
                for (rendererIndex in video.j as CopyOnWriteArrayList<B_2>) {
                    rendererIndex.j.y(newSurface)
                }
                // The old texture and surface are released only after every entry has been given
                // the new surface.
                oldSurface?.release()
                oldSurfaceHolder?.release()
            }
        }
    }
}
