package app.settings

import androidx.annotation.DrawableRes

/** One settings row; [onClick] runs when the row is tapped. */
data class SettingsRow(
    @DrawableRes val icon: Int,
    val title: String,
    val subtitle: String? = null,
    val value: String? = null,
    val destructive: Boolean = false,
    val onClick: () -> Unit,
)
