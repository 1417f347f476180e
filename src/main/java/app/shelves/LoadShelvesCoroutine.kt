/*
 * Refreshes the repository in the given scope, then builds live, movie and series favourite
 * shelves and publishes them to the view model's shelves state. A refresh that throws or returns
 * false publishes EmptyShelves instead. So does a build that yields an empty shelf list.
 */
package app.shelves

import android.app.Application
import app.R
import app.model.ContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadShelvesCoroutine(private val viewModel: FavouritesViewModel) {
    fun run(scope: CoroutineScope) {
        scope.launch {
            // A failed sync counts the same as one that reports no success
            val ok = runCatching {
                viewModel.repository.refreshWithStamp(false)
            }.getOrDefault(false)
            if (!ok) {
                viewModel.shelves.value = EmptyShelves
                return@launch
            }
            val app = viewModel.getApplication<Application>()
            // The shelves are built in display order (live, movies, series), and addShelf receives
            // the list under construction, so it decides whether each loaded list adds a shelf.
            val favourites = buildList {
                val liveTitle = app.getString(R.string.live_tv)
                viewModel.addShelf(this, "fav_live", liveTitle, viewModel.loadFavourites(ContentType.LIVE))
                val moviesTitle = app.getString(R.string.movies)
                viewModel.addShelf(this, "fav_movies", moviesTitle, viewModel.loadFavourites(ContentType.MOVIE))
                val seriesTitle = app.getString(R.string.series)
                viewModel.addShelf(this, "fav_series", seriesTitle, viewModel.loadFavourites(ContentType.SERIES))
            }
            viewModel.shelves.value = if (favourites.isEmpty()) EmptyShelves else ShelvesLoaded(favourites)
        }
    }
}
