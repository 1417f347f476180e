package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** View binding of res/layout/video_card.xml; CardAdapter looks the views up itself. */
class VideoCardBinding(
    @JvmField val root: LinearLayout,
    @JvmField val poster: ImageView,
    @JvmField val favouriteMark: ImageView,
    @JvmField val progressRow: View,
    @JvmField val progressBar: LinearLayout,
    @JvmField val subtitle: TextView,
    @JvmField val title: TextView,
)
