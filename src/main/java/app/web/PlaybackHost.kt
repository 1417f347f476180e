package app.web

import androidx.fragment.app.Fragment

/** The screen a playback belongs to: [owner] is the fragment showing the player. */
class PlaybackHost(@JvmField val owner: Fragment)
