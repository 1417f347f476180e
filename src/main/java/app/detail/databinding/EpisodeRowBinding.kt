package app.detail.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** View binding of the episode row layout (2131558456). */
class EpisodeRowBinding(
    @JvmField val root: LinearLayout,
    @JvmField val number: TextView,
    @JvmField val play: ImageView,
    @JvmField val description: TextView,
    @JvmField val title: TextView,
    @JvmField val thumbnail: ImageView,
)
