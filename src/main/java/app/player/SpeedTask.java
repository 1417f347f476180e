/*
 * Sets an MpvPlayer's playback speed; the float is widened for setPropertyDouble, so 1.5F is
 * written as 1.5.
 */
package app.player;

import dev.jdtech.mpv.MPVLib;

public final class SpeedTask implements Runnable {
    public final MpvPlayer owner;
    public final float speed;

    public SpeedTask(MpvPlayer owner, float speed) {
        this.owner = owner;
        this.speed = speed;
    }

    @Override
    public final void run() {
        MpvPlayer player = this.owner;
        float speed = this.speed;
        MPVLib mpv = player.mpv;
        mpv.setPropertyDouble("speed", (double) speed);
    }
}
