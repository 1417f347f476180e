package app.runner

import androidx.fragment.app.Fragment
import app.model.ContentItem
import app.player2.Pending
import app.player2.PlayerFragment
import app.player2.PlayerGroup

/** Opens the player screen. */
object PlayerLauncher {
    /**
     * Leaves the request where the new PlayerFragment reads it, then adds the player over the
     * current screen, so Back returns there. [groups] are the lists the player can switch between
     * (a series' seasons), and [resumeSeries] the series whose progress an episode updates.
     */
    @JvmStatic
    fun openPlayer(
        fragment: Fragment,
        startItem: ContentItem,
        groups: List<PlayerGroup> = emptyList(),
        resumeSeries: ContentItem? = null,
    ) {
        Pending.current = Pending(startItem, groups, resumeSeries)
        val manager = fragment.requireActivity().supportFragmentManager
        manager.beginTransaction()
            .setReorderingAllowed(true)
            .add(2131362177, PlayerFragment())
            .addToBackStack("player")
            .commit()
    }
}
