package app.detail.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** View binding of the episode row layout (2131558456). */
class HomeBinding(
    @JvmField val root: LinearLayout,
    @JvmField val badge: TextView,
    @JvmField val frame: ImageView,
    @JvmField val detail: TextView,
    @JvmField val heading: TextView,
    @JvmField val content: ImageView,
)
