package bindings

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import databinding.SettingsContentBinding

/** View binding for fragment_settings.xml, built by SettingsFragment.onCreateView. */
class SettingsBinding(
    @JvmField val root: LinearLayout,
    @JvmField val content: SettingsContentBinding,
    @JvmField val back: ImageView,
    @JvmField val sectionList: LinearLayout,
    @JvmField val sectionListExpanded: LinearLayout,
    @JvmField val version: TextView,
)
