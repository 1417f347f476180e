/*
 * Runs one mpv action for an MpvPlayer, chosen by kind. Kind 4 sets options, initializes mpv and
 * registers the player as observer. Kinds 1 and 5 resume and pause, and kind 9 tears mpv down and
 * quits its thread. The other kinds report buffering, start and stream details to the player's
 * listener, each first checking that the listener is not null.
 */
package app.player;

import app.player2.PlayerFragment;
import app.runner.DispatchTask;
import app.ui.PlayerCallback;
import app.web.PlaybackHost;

import dev.jdtech.mpv.MPVLib;

public final class MpvCommandTask implements Runnable {
    /**
     * Values 0 to 9 each have a case, and any other value falls to the default branch, which
     * detaches the surface.
     */
    public final int kind;
    public final MpvPlayer owner;

    public MpvCommandTask(MpvPlayer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Double fps;
        Integer width;
        Integer bitrate;
        Integer height;
        switch (this.kind) {
            case 0:
                String url = owner.currentUrl;
                // The URL goes to a DispatchTask of kind 6 only when it is known, no load is
                // pending and no video is ready yet, so a repeat run after playback has begun does
                // nothing.
                if (url != null && !owner.loadPending && !owner.videoReady) {
                    owner.mpvHandler.post(new DispatchTask(owner, 6, url));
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
                PlayerCallback tracksListener = this.owner.listener;
                if (tracksListener != null) {
                    PlaybackHost host = tracksListener.target.getHost();
                }
                return;
            case 4:
                // These options are set before init() below; config=no stops mpv from reading its
                // own config files, so only these settings apply.
                owner.mpv.setOptionString("config", "no");
                MPVLib mpv = owner.mpv;
                mpv.setOptionString("hwdec", "mediacodec-copy");
                mpv.setOptionString("gpu-context", "android");
                mpv.setOptionString("vo", "null");
                mpv.setOptionString("ao", "audiotrack");
                // keep-open=always leaves the file open at its end instead of unloading it, which
                // lets the eof-reached property observed below report the end.
                mpv.setOptionString("keep-open", "always");
                mpv.setOptionString("idle", "yes");
                mpv.setOptionString("cache", "yes");
                mpv.setOptionString("demuxer-max-bytes", "32MiB");
                mpv.setOptionString("network-timeout", "20");
                mpv.setOptionString("user-agent", "ApexPlus/1.0");
                mpv.setOptionString("demuxer-lavf-probesize", "1MiB");
                mpv.setOptionString("demuxer-lavf-analyzeduration", "1");
                mpv.setOptionString("keepaspect", "no");
                // init() must follow all options and come before addObserver and observeProperty.
                mpv.init();
                mpv.addObserver(owner);
                // The second argument is the mpv value format: 4 is int64, 3 is a flag and 0 is
                // none, so track-list changes arrive with no value.
                mpv.observeProperty("time-pos", 4);
                mpv.observeProperty("duration", 4);
                mpv.observeProperty("pause", 3);
                mpv.observeProperty("track-list", 0);
                mpv.observeProperty("eof-reached", 3);
                mpv.observeProperty("dwidth", 4);
                return;
            case 5:
                this.owner.mpv.setPropertyBoolean("pause", true);
                return;
            case 6:
                // Removing the pending watchdog first keeps it from firing once playback has
                // started.
                owner.mainHandler.removeCallbacks(owner.watchdog);
                PlayerCallback bufferingListener = owner.listener;
                if (bufferingListener != null) {
                    bufferingListener.setBuffering(false);
                }
                PlayerCallback startListener = owner.listener;
                if (startListener != null) {
                    PlaybackHost startHost = startListener.target.getHost();
                    if (startHost != null) {
                        ((PlayerFragment) startHost.owner).onVideoStarted();
                    }
                }
                // The listener is notified in order: buffering off, then onVideoStarted on the
                // fragment when a host exists, then onReady.
                PlayerCallback readyListener = owner.listener;
                if (readyListener != null) {
                    readyListener.onReady();
                }
                return;
            case 7:
                // Each property read can return null before the stream is probed; nulls become 0,
                // so a missing container-fps gives 0.0F.
                StreamInfo streamInfo = new StreamInfo(owner.engine, owner.mpv.getPropertyString("video-codec"), owner.mpv.getPropertyString("audio-codec"),
                        (width = owner.mpv.getPropertyInt("dwidth")) != null ? width.intValue() : 0,
                        (height = owner.mpv.getPropertyInt("dheight")) != null ? height.intValue() : 0,
                        (fps = owner.mpv.getPropertyDouble("container-fps")) != null ? (float) fps.doubleValue() : 0.0F,
                        (bitrate = owner.mpv.getPropertyInt("video-bitrate")) != null ? bitrate.intValue() : 0);
                owner.state = streamInfo;
                StreamInfo state = owner.state;
                // A 0x0 size, as before probing ends, is stored in state but not posted to the
                // main thread.
                if (state.width > 0 && state.height > 0) {
                    owner.mainHandler.post(new DispatchTask(owner, 7, state));
                }
                return;
            case 8:
                this.owner.loadTracks();
                return;
            case 9:
                // Each teardown step is wrapped on its own, so a throw from one still lets the
                // next run and quitSafely is reached.
                try {
                    owner.mpv.removeObserver(owner);
                } catch (Throwable th) {
                }
                try {
                    owner.mpv.detachSurface();
                } catch (Throwable th) {
                }
                try {
                    owner.mpv.destroy();
                } catch (Throwable th) {
                }
                // quitSafely lets messages already due on the thread finish before its looper
                // stops.
                owner.mpvThread.quitSafely();
                return;
            default:
                // Output is set to none and the window dropped before the surface is detached.
                owner.mpv.setOptionString("vo", "null");
                owner.mpv.setOptionString("force-window", "no");
                owner.mpv.detachSurface();
        }
    }
}
