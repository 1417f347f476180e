/*
 * Collects favourites through ObserveFavouritesAction only while the fragment's view is at least
 * STARTED, and starts collecting again each time the view returns to that state.
 */
package app.shelves

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class LoadFavouritesCoroutine(val fragment: ShelvesFragment) {
    suspend fun run() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ObserveFavouritesAction(fragment).run() }
    }
}
