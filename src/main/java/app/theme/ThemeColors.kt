/*
 * Holds the app-wide palette as mutable static fields with ARGB int defaults, and the many alias
 * properties only redirect to those fields. Writing any alias therefore changes every other name
 * that shares its field, while names backed by different fields change independently. The helpers
 * turn hex strings into colours, blend two colours, and give a view its own mutable copy of a
 * drawable.
 */
package app.theme

import android.graphics.Color
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/**
 * The app's one runtime palette. ApexApp fills it from resources, PlaylistStore.applyActiveTheme
 * from the active playlist; screens read it. Each colour is one field; the other names the code
 * uses for a colour read and write that same field.
 */
object ThemeColors {
    /**
     * Neither flag is read by code in this object. customTheme is only another name for isCustom.
     */
    @JvmField var loaded = false
    @JvmField var isCustom = false

    @JvmField var backgroundColor = -16777216
    @JvmField var panelColor = -16051952
    @JvmField var panelColorDark = -15458789
    @JvmField var panelColorLight = -14997467
    @JvmField var secondaryLighter = -14734295
    @JvmField var accentColorDark = -12612740
    @JvmField var accentColor = -8797757
    @JvmField var textColor = -459525
    @JvmField var mutedTextColor = -8481135
    @JvmField var textFaint = -11640740
    /**
     * These two start equal to accentColor and mutedTextColor but are separate fields, so later
     * changes to accent or muted text do not reach them.
     */
    @JvmField var favouriteActive = -8797757
    @JvmField var favouriteInactive = -8481135

    var customTheme: Boolean get() = isCustom; set(v) { isCustom = v }

    /**
     * All three names read and write backgroundColor, so setting ink also changes background and
     * screenBackground.
     */
    var background: Int get() = backgroundColor; set(v) { backgroundColor = v }
    var screenBackground: Int get() = backgroundColor; set(v) { backgroundColor = v }
    var ink: Int get() = backgroundColor; set(v) { backgroundColor = v }

    var surface: Int get() = panelColor; set(v) { panelColor = v }
    var panelBackground: Int get() = panelColor; set(v) { panelColor = v }
    /**
     * secondary and surface2 share panelColorDark, while secondaryLight and card share
     * panelColorLight. cardFocused alone uses secondaryLighter.
     */
    var secondary: Int get() = panelColorDark; set(v) { panelColorDark = v }
    var surfaceVariant: Int get() = panelColorDark; set(v) { panelColorDark = v }
    var surface2: Int get() = panelColorDark; set(v) { panelColorDark = v }
    var secondaryLight: Int get() = panelColorLight; set(v) { panelColorLight = v }
    var card: Int get() = panelColorLight; set(v) { panelColorLight = v }
    var cardFocused: Int get() = secondaryLighter; set(v) { secondaryLighter = v }

    /**
     * Two fields back this group: accent and highlight use accentColor, whereas accentDark,
     * primary, primaryColor and brand use accentColorDark. Setting accent therefore leaves primary
     * unchanged.
     */
    var accent: Int get() = accentColor; set(v) { accentColor = v }
    var highlight: Int get() = accentColor; set(v) { accentColor = v }
    var accentDark: Int get() = accentColorDark; set(v) { accentColorDark = v }
    var primary: Int get() = accentColorDark; set(v) { accentColorDark = v }
    var primaryColor: Int get() = accentColorDark; set(v) { accentColorDark = v }
    var brand: Int get() = accentColorDark; set(v) { accentColorDark = v }

    var text: Int get() = textColor; set(v) { textColor = v }
    var textPrimary: Int get() = textColor; set(v) { textColor = v }
    var primaryText: Int get() = textColor; set(v) { textColor = v }
    var titleColor: Int get() = textColor; set(v) { textColor = v }
    var paper: Int get() = textColor; set(v) { textColor = v }

    /**
     * iconTint and bufferedColor share this field with the secondary text names, so recolouring
     * one recolours the others.
     */
    var textMuted: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var textSecondary: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var muted: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var mutedColor: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var subtitleColor: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var secondaryColor: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var iconTint: Int get() = mutedTextColor; set(v) { mutedTextColor = v }
    var bufferedColor: Int get() = mutedTextColor; set(v) { mutedTextColor = v }

    /**
     * Dividers, hints, inactive states and trackColor all share textFaint.
     */
    var divider: Int get() = textFaint; set(v) { textFaint = v }
    var faint: Int get() = textFaint; set(v) { textFaint = v }
    var line: Int get() = textFaint; set(v) { textFaint = v }
    var hint: Int get() = textFaint; set(v) { textFaint = v }
    var textHint: Int get() = textFaint; set(v) { textFaint = v }
    var inactive: Int get() = textFaint; set(v) { textFaint = v }
    var inactiveColor: Int get() = textFaint; set(v) { textFaint = v }
    var trackColor: Int get() = textFaint; set(v) { textFaint = v }

    /** "#RRGGBB" or "#AARRGGBB" as a colour; null when blank or unparseable. */
    fun parseColor(value: String?): Int? =
        if (value.isNullOrBlank()) null else try { Color.parseColor(value.trim()) } catch (e: IllegalArgumentException) { null }

    /** [over] laid on [base] with the given [fraction] of [over]. */
    fun blend(fraction: Float, over: Int, base: Int): Int = ColorUtils.blendARGB(base, over, fraction)

    /** Gives [view] its own copy of the drawable, so that each view can be tinted alone. */
    fun applyBackground(view: View, @DrawableRes drawable: Int) {
        // mutate gives this view its own drawable state, so tinting it leaves other views that use
        // the same resource unchanged. If getDrawable gives null, the background is cleared.
        view.background = ContextCompat.getDrawable(view.context, drawable)?.mutate()
    }
}
