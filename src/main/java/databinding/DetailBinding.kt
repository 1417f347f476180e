package databinding

import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/** View binding of the detail screen layout (2131558444); views in id order. */
class DetailBinding(
    @JvmField val root: NestedScrollView,
    @JvmField val backButton: ImageView,
    @JvmField val backdropImage: ImageView,
    @JvmField val resumeButton: TextView,
    @JvmField val episodeList: RecyclerView,
    @JvmField val favoriteButton: ImageView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val subtitle: TextView,
    @JvmField val playButton: Button,
    @JvmField val metaText: TextView,
    @JvmField val posterImage: ImageView,
    @JvmField val seasonTabs: HorizontalScrollView,
    @JvmField val seasonTabRow: LinearLayout,
    @JvmField val actionRow: LinearLayout,
    @JvmField val moreButton: ImageView,
    @JvmField val title: TextView,
)
