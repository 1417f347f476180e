/*
 * Sends mpv an absolute seek for an MpvPlayer.
 */
package app.player;

import dev.jdtech.mpv.MPVLib;

public final class SeekTask implements Runnable {
    public final MpvPlayer owner;
    public final long positionMs;

    public SeekTask(MpvPlayer owner, long positionMs) {
        this.owner = owner;
        this.positionMs = positionMs;
    }

    @Override
    public final void run() {
        MpvPlayer player = this.owner;
        long positionMs = this.positionMs;
        // Milliseconds become seconds, so 90500 ms is sent as "90.5" in the command seek 90.5
        // absolute.
        String stringValue = String.valueOf(positionMs / 1000.0d);
        String mode = "absolute";
        String[] cmd = new String[]{"seek", stringValue, mode};
        MPVLib mpv = player.mpv;
        mpv.command(cmd);
    }
}
