package databinding

import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavex.tv.ui.player.SeekBarView

/** The views of R.layout.fragment_player2, looked up by PlayerFragment.onCreateView. */
class FragmentPlayerBinding(
    @JvmField val root: FrameLayout,
    @JvmField val aspectButton: ImageView,
    @JvmField val backButton: ImageView,
    @JvmField val controlsPanel: LinearLayout,
    @JvmField val hintPanel: LinearLayout,
    @JvmField val hintText: TextView,
    @JvmField val engineButton: ImageView,
    @JvmField val messageText: TextView,
    @JvmField val forwardButton: ImageView,
    @JvmField val thumbnail: ImageView,
    @JvmField val groupsBar: LinearLayout,
    @JvmField val groupsList: RecyclerView,
    @JvmField val groupsLabel: TextView,
    @JvmField val tracksButton: ImageView,
    @JvmField val nextButton: TextView,
    @JvmField val playPauseButton: ImageView,
    @JvmField val positionText: TextView,
    @JvmField val listButton: ImageView,
    @JvmField val relatedPanel: LinearLayout,
    @JvmField val relatedList: RecyclerView,
    @JvmField val groupTitle: TextView,
    @JvmField val durationText: TextView,
    @JvmField val rewindButton: ImageView,
    @JvmField val seekBar: SeekBarView,
    @JvmField val sleepButton: ImageView,
    @JvmField val speedButton: ImageView,
    @JvmField val infoText: TextView,
    @JvmField val playerSurface: SurfaceView,
    @JvmField val titleText: TextView,
    @JvmField val topBar: LinearLayout,
    @JvmField val bottomBar: LinearLayout,
) {
    // The loading spinner; checked for in onCreateView, looked up here by the same id.
    @JvmField val loading: ProgressBar = root.findViewById<ProgressBar>(2131361909)!!
}
