package app.common

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Watch-progress helpers of the cards. */
object FractionUtils {

    /** [value] kept within 0..1. */
    @JvmStatic
    fun clamp(value: Float): Float = value.coerceIn(0f, 1f)

    /**
     * Calls [onChange] whenever the watch progress may have changed: each time the fragment's
     * view comes back to the front (e.g. after the player), not on its first showing.
     */
    @JvmStatic
    fun observe(fragment: Fragment, onChange: () -> Any?) {
        var first = true
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (first) first = false else onChange()
            }
        })
    }
}
