package app.player;

import app.player2.PlayerFragment;
import app.runner.DispatchTask;
import app.ui.PlayerCallback;
import app.web.PlaybackHost;

import dev.jdtech.mpv.MPVLib;

import java.util.Set;

/**
 * Runs one mpv command chosen by kind; the constructor takes the owner first, then the kind.
 */
public final class MpvCommandTask implements Runnable {
    public final int kind;
    public final MpvPlayer owner;

    public MpvCommandTask(MpvPlayer owner, int n) {
        this.kind = n;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Double fps2;
        Integer dw;
        Integer bitrate;
        Integer dh;
        switch (this.kind) {
            case 0:
                MpvPlayer player2 = this.owner;
                String url = player2.currentUrl;
                // Reloads only when a URL is set and neither a load is pending nor the video is
                // ready; the load is then posted to mpvHandler as DispatchTask kind 6.
                if (url != null && !player2.loadPending && !player2.videoReady) {
                    player2.mpvHandler.post(new DispatchTask(player2, 6, url));
                }
                return;
            case 1:
                this.owner.mpv.setPropertyBoolean("pause", false);
                return;
            case 2:
                PlayerCallback listener = this.owner.listener;
                if (listener != null) {
                    listener.setBuffering(true);
                }
                return;
            case 3:
                PlayerCallback listener2 = this.owner.listener;
                if (listener2 != null) {
                    PlaybackHost host = ((PlaybackController) listener2.target).getHost();
                }
                return;
            case 4:
                MpvPlayer owner = this.owner;
                // Every option is set before init(), and the observer and property watches are
                // added only after it.
                owner.mpv.setOptionString("config", "no");
                MPVLib mPVLib = owner.mpv;
                mPVLib.setOptionString("hwdec", "mediacodec-copy");
                mPVLib.setOptionString("gpu-context", "android");
                mPVLib.setOptionString("vo", "null");
                mPVLib.setOptionString("ao", "audiotrack");
                mPVLib.setOptionString("keep-open", "always");
                mPVLib.setOptionString("idle", "yes");
                mPVLib.setOptionString("cache", "yes");
                mPVLib.setOptionString("demuxer-max-bytes", "32MiB");
                mPVLib.setOptionString("network-timeout", "20");
                mPVLib.setOptionString("user-agent", "ApexPlus/1.0");
                mPVLib.setOptionString("demuxer-lavf-probesize", "1MiB");
                mPVLib.setOptionString("demuxer-lavf-analyzeduration", "1");
                mPVLib.setOptionString("keepaspect", "no");
                mPVLib.init();
                mPVLib.addObserver(owner);
                // mpv formats: 4 is int64, 3 is flag, and 0 reports only that track-list changed.
                mPVLib.observeProperty("time-pos", 4);
                mPVLib.observeProperty("duration", 4);
                mPVLib.observeProperty("pause", 3);
                mPVLib.observeProperty("track-list", 0);
                mPVLib.observeProperty("eof-reached", 3);
                mPVLib.observeProperty("dwidth", 4);
                return;
            case 5:
                this.owner.mpv.setPropertyBoolean("pause", true);
                return;
            case 6:
                MpvPlayer thiz2 = this.owner;
                // Cancels the watchdog first, then clears buffering, tells the fragment, and
                // finally calls onReady.
                thiz2.mainHandler.removeCallbacks(thiz2.watchdog);
                PlayerCallback listener3 = thiz2.listener;
                if (listener3 != null) {
                    listener3.setBuffering(false);
                }
                PlayerCallback listener4 = thiz2.listener;
                if (listener4 != null) {
                    PlaybackHost host2 = ((PlaybackController) listener4.target).getHost();
                    if (host2 != null) {
                        Set set = PlayerFragment.SELECT_KEYS;
                        ((PlayerFragment) host2.owner).onVideoStarted();
                    }
                }
                PlayerCallback listener5 = thiz2.listener;
                if (listener5 != null) {
                    listener5.onReady();
                }
                return;
            case 7:
                MpvPlayer thiz3 = this.owner;
                // Any property mpv returns as null becomes 0.
                StreamInfo streamInfo = new StreamInfo(thiz3.engine, thiz3.mpv.getPropertyString("video-codec"), thiz3.mpv.getPropertyString("audio-codec"),
                        (dw = thiz3.mpv.getPropertyInt("dwidth")) != null ? dw.intValue() : 0,
                        (dh = thiz3.mpv.getPropertyInt("dheight")) != null ? dh.intValue() : 0,
                        (fps2 = thiz3.mpv.getPropertyDouble("container-fps")) != null ? (float) fps2.doubleValue() : 0.0F,
                        (bitrate = thiz3.mpv.getPropertyInt("video-bitrate")) != null ? bitrate.intValue() : 0);
                thiz3.state = streamInfo;
                StreamInfo state = thiz3.state;
                // Posted only when both dimensions are positive, so unknown or zero sizes never
                // reach the main handler.
                if (state.width > 0 && state.height > 0) {
                    thiz3.mainHandler.post(new DispatchTask(thiz3, 7, state));
                }
                return;
            case 8:
                this.owner.loadTracks();
                return;
            case 9:
                MpvPlayer owner2 = this.owner;
                // Each teardown step has its own try, so a failure in one still lets the later
                // steps and the thread quit run.
                try {
                    owner2.mpv.removeObserver(owner2);
                } catch (Throwable th) {
                    kotlin.ResultKt.createFailure(th);
                }
                try {
                    owner2.mpv.detachSurface();
                } catch (Throwable th) {
                    kotlin.ResultKt.createFailure(th);
                }
                try {
                    owner2.mpv.destroy();
                } catch (Throwable th) {
                    kotlin.ResultKt.createFailure(th);
                }
                // quitSafely lets messages that are already due finish before the thread stops.
                owner2.mpvThread.quitSafely();
                return;
            default:
                MpvPlayer owner3 = this.owner;
                // Video output is switched to null before the surface is detached.
                owner3.mpv.setOptionString("vo", "null");
                MPVLib mpv2 = owner3.mpv;
                mpv2.setOptionString("force-window", "no");
                mpv2.detachSurface();
        }
    }
}
