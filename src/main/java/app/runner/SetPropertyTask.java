package app.runner;

import app.player.MpvPlayer;
import app.player.Track;

/**
 * Sets an mpv property on the mpv thread. Kind 3 selects a track: the property (aid or sid) takes
 * the track's id, or "no" when there is no track (the subtitle "Off" row).
 */
public final class SetPropertyTask implements Runnable {
    public final int kind;
    public final MpvPlayer target;
    public final String name;
    public final Object value;

    public SetPropertyTask(MpvPlayer target, String name, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.name = name;
        this.value = value;
    }

    @Override
    public final void run() {
        Track track = (Track) this.value;
        this.target.mpv.setPropertyString(this.name, track != null ? track.getId() : "no");
    }
}
