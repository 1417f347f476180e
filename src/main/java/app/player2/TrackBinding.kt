package app.player2

import android.widget.TextView

/** R.layout.item_track: a single TextView ([value]), which is both the root and the title. */
class TrackBinding(@JvmField val value: TextView) {
    @JvmField val root: TextView = value
    @JvmField val title: TextView = value
}
