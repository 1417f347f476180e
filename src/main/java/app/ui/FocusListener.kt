package app.ui

import android.view.View

/** Focus effect of a card on TV: grows and rises while focused, back to normal on blur. */
class FocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.08f else 1f
        view.animate().scaleX(scale).scaleY(scale)
            .translationZ(if (hasFocus) 8f * view.resources.displayMetrics.density else 0f)
            .setDuration(150L)
            .start()
    }
}
