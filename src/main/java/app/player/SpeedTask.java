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
        MpvPlayer thiz = this.owner;
        float f = this.speed;
        MPVLib mPVLib = thiz.mpv;
        // The float is widened to double, with no range check here.
        mPVLib.setPropertyDouble("speed", (double) f);
    }
}
