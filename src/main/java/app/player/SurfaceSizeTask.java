package app.player;

/** Tells mpv the size of the surface it draws into. */
public final class SurfaceSizeTask implements Runnable {
    public final MpvPlayer owner;
    public final int width;
    public final int height;

    public SurfaceSizeTask(MpvPlayer owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        this.owner.mpv.setPropertyString("android-surface-size", this.width + "x" + this.height);
    }
}
