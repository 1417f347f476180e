package app.player

import android.view.SurfaceHolder
import app.runner.DispatchTask

internal class SurfaceCallback(private val player: MpvPlayer) : SurfaceHolder.Callback {

    override fun surfaceChanged(h: SurfaceHolder, fmt: Int, w: Int, hh: Int) {
        player.mpvHandler.post(SurfaceSizeTask(player, w, hh))
    }

    override fun surfaceCreated(h: SurfaceHolder) {
        // Posts nothing when the holder has no surface yet.
        h.surface?.let { DispatchTask(player, 8, it) }
            ?.let(player.mpvHandler::post)
    }

    override fun surfaceDestroyed(h: SurfaceHolder) {
        // Cleared on the calling thread right away, so later loadFile calls defer.
        player.surfaceReady = false
        player.mpvHandler.post(MpvCommandTask(player, 10))
    }
}
