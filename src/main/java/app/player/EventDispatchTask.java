package app.player;

import V.A_2;

import c0.B_2;
import c0.E_2;

/**
 * kind selects how target and payload are cast: 0 is ExoMediaPlayer with a String, 1 is MpvPlayer
 * with a URL, and anything else is a J1.c_2 callback.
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
        long j = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                ExoMediaPlayer player = (ExoMediaPlayer) target;
                A_2 payloadSource = A_2.a((String) payload);
                E_2 exo = player.exoPlayer;
                // value travels with the source into b().
                exo.b(payloadSource, j);
                E_2 exo2 = player.exoPlayer;
                exo2.s();
                exo2.w(true);
                break;
            case 1:
                MpvPlayer player2 = (MpvPlayer) target;
                player2.loadUrl((String) payload, j);
                break;
            default:
                J1.c_2 callback = (J1.c_2) target;
                callback.getClass();
                int i = Y.v_2.a;
                E_2 exo3 = ((B_2) callback.k).j;
                d0.f analytics = exo3.r;
                d0.a_2 eventTime = analytics.H();
                B0.a_2 event = new B0.a_2(eventTime, payload, j);
                analytics.I(eventTime, 26, event);
                // Reference comparison, so the notify fires only when payload is the very object
                // held in N.
                if (exo3.N == payload) {
                    B0.d_2 notify = new B0.d_2(14);
                    exo3.l.e(26, notify);
                    break;
                }
        }
    }
}
