package app.player

import android.view.SurfaceHolder
import app.runner.DispatchTask
import java.util.concurrent.CountDownLatch

internal class SurfaceCallback(private val player: MpvPlayer) : SurfaceHolder.Callback {

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        player.mpvHandler.post(SurfaceSizeTask(player, width, height))
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Posts nothing when the holder has no surface yet.
        holder.surface?.let { DispatchTask(player, 8, it) }
            ?.let(player.mpvHandler::post)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Cleared on the calling thread right away, so later loadFile calls defer.
        player.surfaceReady = false
        player.mpvHandler.post(MpvCommandTask(player, 10))
        // The surface is released once this returns, so mpv lets go of it first: the thread runs
        // in posting order, and the latch opens after the detach.
        val detached = CountDownLatch(1)
        if (player.mpvHandler.post(detached::countDown)) detached.await()
    }
}
