package app.actions

import androidx.fragment.app.Fragment
import app.data.db.LazyFactory

/** Return-to-front callback of a screen; kind 3 reloads the favourites screen and rebinds its progress bars. */
class FragmentCallback(private val kind: Int, private val fragment: Fragment) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            else -> LazyFactory(4, fragment).invoke()
        }
        return Unit
    }
}
