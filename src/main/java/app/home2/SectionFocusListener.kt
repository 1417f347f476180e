package app.home2

import android.view.View
import app.home2.databinding.SectionItemBinding
import app.theme.ThemeColors

/** Focus highlight of one navigation entry: primary text while focused, else the selection tint. */
class SectionFocusListener(
    private val item: SectionItemBinding,
    private val host: HomeFragment,
    private val section: HomeSection,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val tint = when {
            hasFocus -> ThemeColors.primaryText
            host.isShown(section) -> ThemeColors.accentColor
            else -> ThemeColors.mutedColor
        }
        item.title.setTextColor(tint)
        item.icon.setColorFilter(tint)
    }
}
