package app.effects

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.annotation.RequiresApi

/** The banner backdrop's blur (API 31+). */
object BlurEffects {
    private const val RADIUS = 40f

    @RequiresApi(Build.VERSION_CODES.S)
    @JvmStatic
    fun create(mode: Shader.TileMode): RenderEffect = RenderEffect.createBlurEffect(RADIUS, RADIUS, mode)
}
