/*
 * Fills a LinearLayout with settings rows. Each renderSection call appends to the container and
 * never clears it, so successive calls stack their sections in call order.
 */
package ui

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.settings.SettingsRow
import app.theme.ThemeColors
import com.cytavex.tv.R

object ListUtils {
    /**
     * Appends one settings section to [container]: a heading when [title] is given, then one
     * focusable row per [SettingsRow] (icon, title, subtitle, value; destructive rows in the
     * danger colour) whose click runs the row's action.
     */
    fun renderSection(container: LinearLayout, title: String?, rows: List<SettingsRow>) {
        val inflater = LayoutInflater.from(container.context)
        if (title != null) {
            val heading = TextView(container.context)
            heading.text = title
            heading.setTextColor(ThemeColors.accent)
            heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // These padding values are raw pixels, not dp.
            heading.setPadding(0, 24, 0, 8)
            container.addView(heading)
        }
        for (row in rows) {
            // The row is inflated against the container so its layout params apply, but it is not
            // attached until addView at the end of the loop.
            val view = inflater.inflate(R.layout.item_settings_row, container, false)
            val icon = view.findViewById<ImageView>(R.id.row_icon)
            val titleText = view.findViewById<TextView>(R.id.row_title)
            val subtitle = view.findViewById<TextView>(R.id.row_subtitle)
            val value = view.findViewById<TextView>(R.id.row_value)
            // Destructive rows use a fixed colour that ignores ThemeColors. All other titles
            // follow the theme's primary text colour.
            val color = if (row.destructive) 0xFFD98880.toInt() else ThemeColors.textPrimary
            icon.setImageResource(row.icon)
            titleText.text = row.title
            titleText.setTextColor(color)
            subtitle.text = row.subtitle ?: ""
            // The subtitle is hidden for null or blank text, but the value below is hidden only
            // for null. An empty value still takes its slot.
            subtitle.visibility = if (row.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
            subtitle.setTextColor(ThemeColors.textSecondary)
            value.text = row.value ?: ""
            value.visibility = if (row.value == null) View.GONE else View.VISIBLE
            value.setTextColor(ThemeColors.accent)
            view.setOnClickListener { row.onClick() }
            container.addView(view)
        }
    }
}
