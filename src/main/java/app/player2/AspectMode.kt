package app.player2

import androidx.annotation.StringRes
import app.R

/**
 * How the video is sized inside the screen; PlayerFragment.applyAspect switches on the ordinal,
 * so the order matters: fit to the video's ratio, 16:9, 4:3, fill (crop).
 */
enum class AspectMode(@StringRes val label: Int) {
    FIT(R.string.aspect_fit),
    RATIO_16_9(R.string.aspect_16_9),
    RATIO_4_3(R.string.aspect_4_3),
    FILL(R.string.aspect_fill),
}
