package app.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** View binding of res/layout/browse.xml (the grid screen). */
class BrowseBinding(
    @JvmField val root: LinearLayout,
    @JvmField val icon: ImageView,
    @JvmField val count: TextView,
    @JvmField val list: RecyclerView,
    @JvmField val title: TextView,
)
