package app.player;

import V.S_2;
import V.T_2;

import android.util.Pair;

import c0.E_2;
import c0.K_2;
import c0.b0_2;
import c0.g0_2;

import j2.Y_2;

import java.util.ArrayList;

import o0.a0_2;

/**
 * Clears the current playlist of the ExoMediaPlayer, then schedules the stream to be loaded again
 * on mainHandler after delayMs.
 */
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
        E_2 exo = player.exoPlayer;
        exo.D();
        exo.y.c(1, exo.m());
        exo.z(null);
        Y_2 emptyList = Y_2.n;
        long positionUs = exo.c0_3.s;
        new X.c_2(emptyList);
        E_2 exo2 = player.exoPlayer;
        exo2.getClass();
        exo2.D();
        ArrayList holders = exo2.o;
        int size = holders.size();
        // Math.min against Integer.MAX_VALUE always yields size, so every holder is removed; with
        // 3 items, removeCount is 3.
        int removeCount = Math.min(Integer.MAX_VALUE, size);
        // With an empty playlist nothing is removed, but the delayed reload below is still posted.
        if (size > 0 && removeCount != 0) {
            b0_2 playbackInfo = exo2.c0_3;
            int windowIndex = exo2.l(playbackInfo);
            long positionMs = exo2.e(playbackInfo);
            int oldSize = holders.size();
            exo2.C++;
            exo2.t(removeCount);
            ArrayList remaining = exo2.o;
            a0_2 shuffleOrder = exo2.G;
            g0_2 tl = new g0_2(remaining, shuffleOrder);
            T_2 tl2 = playbackInfo.a;
            boolean oldEmpty = tl2.p();
            int i8 = -1;
            Pair pair;
            // Both timelines are non-empty: a position is resolved from the old timeline, and the
            // pair is recomputed against the new one when its key is not found there.
            if (!oldEmpty && !tl.p()) {
                long requestedPositionUs = Y.v_2.M(positionMs);
                pair = tl2.i((S_2) exo2.a, exo2.n, windowIndex, requestedPositionUs);
                Object key = pair.first;
                if (tl.b(key) == -1) {
                    int nextRepositioned = K_2.G((S_2) exo2.a, exo2.n, 0, false, key, tl2, tl);
                    if (nextRepositioned != -1) {
                        S_2 windowType = (S_2) exo2.a;
                        tl.m(nextRepositioned, windowType, 0L);
                        pair = exo2.q(tl, nextRepositioned, Y.v_2.Y(windowType.l));
                    } else {
                        // -9223372036854775807L is Long.MIN_VALUE + 1 and is passed in place of a
                        // real position.
                        pair = exo2.q(tl, -1, -9223372036854775807L);
                    }
                }
            } else {
                int becameEmpty;
                // becameEmpty is 1 only when the old timeline had content and the new one has
                // none; then index -1 and the sentinel position are used, otherwise windowIndex
                // and positionMs are kept.
                if (!tl2.p() && tl.p()) {
                    becameEmpty = 1;
                } else {
                    becameEmpty = 0;
                }
                pair = exo2.q(tl, becameEmpty == 0 ? windowIndex : i8, becameEmpty != 0 ? -9223372036854775807L : positionMs);
            }
            b0_2 newPlaybackInfo = exo2.p(playbackInfo, tl, pair);
            int state = newPlaybackInfo.e;
            // State 4 is forced only when the state is neither 1 nor 4, every item was removed,
            // and windowIndex is not below the new timeline's o().
            b0_2 finalPlaybackInfo = state != 1 && state != 4 && removeCount > 0 && removeCount == oldSize && windowIndex >= newPlaybackInfo.a.o() ? newPlaybackInfo.g(4) : newPlaybackInfo;
            a0_2 newShuffleOrder = exo2.G;
            Y.t_2 internalHandler = exo2.k.q;
            internalHandler.getClass();
            Y.s_2 obtainMessage = Y.t_2.b();
            // Android message with what 20, arg1 0, arg2 removeCount and the shuffle order as obj.
            obtainMessage.a = internalHandler.a.obtainMessage(20, 0, removeCount, newShuffleOrder);
            obtainMessage.b();
            exo2.B(finalPlaybackInfo, 0, !finalPlaybackInfo.b.a.equals(exo2.c0_3.b.a), 4, exo2.j(finalPlaybackInfo), -1);
        }
        // Always posted, even when nothing was removed; label and timestampMs become the payload
        // and value of dispatch kind 0.
        player.mainHandler.postDelayed(new EventDispatchTask(player, label, timestampMs, 0), delayMs);
    }
}
