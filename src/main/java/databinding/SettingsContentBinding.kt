package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The settings screen's account card (account_card in fragment_settings.xml). */
class SettingsContentBinding(
    @JvmField val root: LinearLayout,
    @JvmField val avatar: ImageView,
    @JvmField val title: TextView,
    @JvmField val label: TextView,
    @JvmField val countsRow: LinearLayout,
    @JvmField val countsText: TextView,
    @JvmField val providerRow: LinearLayout,
    @JvmField val detail: TextView,
)
