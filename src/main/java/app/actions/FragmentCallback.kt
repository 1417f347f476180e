package app.actions

import androidx.fragment.app.Fragment
import app.shelves.ShelvesFragment

/** Progress-refresh callback of a screen; kind 3 rebinds the favourites screen's progress bars. */
class FragmentCallback(private val kind: Int, private val fragment: Fragment) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            else -> (fragment as ShelvesFragment).shelves.refreshProgress()
        }
        return Unit
    }
}
