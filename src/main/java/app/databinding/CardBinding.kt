package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The views of R.layout.card_m3, a row of the player's item list. */
class CardBinding(
    @JvmField val root: LinearLayout,
    @JvmField val poster: ImageView,
    @JvmField val episodeNumber: TextView,
    @JvmField val selectionDot: ImageView,
    @JvmField val progressSpacer: View,
    @JvmField val progressBar: LinearLayout,
    @JvmField val title: TextView,
)
