/*
 * Passes one boolean event to a player's listener, and kind chooses the route. Kind 0 reports
 * onPlayingChanged with the flag inverted. Kind 1 reports the end of a stream as an error or as
 * onEnded. Any other kind hands the flag to an AudioRendererEventListener as skip-silence enabled.
 */
package app.player;

import app.ui.PlayerCallback;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;

public final class StateNotifyTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public StateNotifyTask(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object target = this.target;
        switch (kind) {
            case 0:
                MpvPlayer player = (MpvPlayer) target;
                PlayerCallback listener = player.listener;
                if (listener != null) {
                    // Inverted: a true flag reaches the listener as false.
                    listener.onPlayingChanged(!flag);
                }
                return;
            case 1:
                MpvPlayer endedPlayer = (MpvPlayer) target;
                // A true flag means the stream ended before any picture; this is logged and sent
                // to onError with false instead of onEnded.
                if (flag) {
                    EventLog eventLog = EventLog.INSTANCE;
                    eventLog.log(endedPlayer.engine, "stream ended before any picture");
                    PlayerCallback errorListener = endedPlayer.listener;
                    if (errorListener != null) {
                        errorListener.onError("The server stopped sending this stream", false);
                    }
                } else {
                    PlayerCallback endListener = endedPlayer.listener;
                    if (endListener != null) {
                        endListener.onEnded();
                    }
                }
                return;
            default:
                AudioRendererEventListener callback = (AudioRendererEventListener) target;
                // The listener is the player's, which keeps the stored value.
                // The event is sent only when the stored value actually changes, so repeats are
                // dropped.
                callback.onSkipSilenceEnabledChanged(flag);
        }
    }

    /**
     * Shorthand for kind 1; the flag comes before the player, the reverse of the main
     * constructor's order.
     */
    public StateNotifyTask(boolean flag, MpvPlayer target) {
        this.kind = 1;
        this.flag = flag;
        this.target = target;
    }
}
