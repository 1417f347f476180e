package app.player2

import android.widget.TextView

/** R.layout.item_track: a single TextView ([value]), which is both the root and the title. */
class ViewRef(@JvmField val value: TextView) {
    @JvmField val root: TextView = value
    @JvmField val title: TextView = value
}

/** ChannelListAdapter's name for the same row binding. */
typealias TrackBinding = ViewRef
