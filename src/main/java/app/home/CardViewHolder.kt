/*
 * Holds one card's binding and sets its size once, at creation: width comes from widthOverride or
 * the style's dimen, and poster height from the style's aspect. On TV the card also gets accent
 * shadows and a focus listener. bindProgress runs on every full and partial bind and is the only
 * per-item work here.
 */
package app.home

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.common.FractionUtils
import app.databinding.VideoCardBinding
import app.model.ContentItem
import app.model.ContentStyle
import app.theme.ThemeColors
import app.ui.FocusListener
import app.util.AppUtils
import androidx.recyclerview.widget.RecyclerView
import com.cytavex.tv.R

class CardViewHolder(val adapter: CardAdapter, val binding: VideoCardBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
        val v = binding.root
        val res = v.resources
        val style = adapter.style
        val stripWidth = adapter.widthOverride

        val w: Int = when {
            stripWidth != null -> stripWidth
            else -> when (style) {
                ContentStyle.POSTER -> res.getDimensionPixelSize(R.dimen.card_width)
                ContentStyle.STILL -> res.getDimensionPixelSize(R.dimen.card_width_wide)
            }
        }
        val h = when (style) {
            // Integer maths: a 200 px POSTER is 300 px tall; a 320 px STILL is 180 px tall.
            ContentStyle.POSTER -> w * 3 / 2
            ContentStyle.STILL -> w * 9 / 16
        }
        // The params are assigned back so the poster picks up the new size.
        binding.poster.layoutParams = binding.poster.layoutParams.apply { this.width = w; this.height = h }

        (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = w
            if (adapter.widthOverride != null) bottomMargin = res.getDimensionPixelSize(R.dimen.card_strip_gap)
        }.also { v.layoutParams = it }

        if (AppUtils.isTv(v.context)) {
            // The pivot is left unset: the default is the centre of the laid-out card, so the
            // focus zoom grows from the middle.
            // The shadow colour setters exist only from API 28 (P).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                v.outlineSpotShadowColor = ThemeColors.accentColor
                v.outlineAmbientShadowColor = ThemeColors.accentColor
            }
            v.onFocusChangeListener = FocusListener()
        }
    }

    fun bindProgress(item: ContentItem) {
        val pct = FractionUtils.clamp(adapter.progressOf(item))
        // Visibility and the row's weight follow the same clamped value, so pct 0.25 shows the bar
        // with a row weight of 0.25.
        binding.progressBar.visibility = if (pct > 0f) View.VISIBLE else View.GONE
        binding.progressRow.layoutParams =
            (binding.progressRow.layoutParams as LinearLayout.LayoutParams).apply { weight = pct }
    }

}
