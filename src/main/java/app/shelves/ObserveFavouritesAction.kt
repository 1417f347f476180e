/*
 * Suspends while it collects the view model's favourites flow, handing each value to a kind-2
 * RenderAdapter bound to the fragment.
 */
package app.shelves

import app.browse.RenderAdapter

internal class ObserveFavouritesAction(val fragment: ShelvesFragment) {
    suspend fun run() {
        fragment.viewModel.favourites.collect(RenderAdapter(2, fragment))
    }

}
