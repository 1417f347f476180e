package app.settings

import androidx.annotation.DrawableRes

/** One group of settings rows, with its rail icon and title. */
data class SettingsSection(
    @DrawableRes val icon: Int,
    val title: String,
    val rows: List<SettingsRow>,
)
