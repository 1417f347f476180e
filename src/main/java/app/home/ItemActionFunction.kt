/*
 * Favourites callback on one store: kind 0 toggles and returns Unit; any other kind returns
 * whether the item is a favourite.
 */
package app.home

import app.data2.FavoritesStore
import app.model.ContentItem

/** Callback hooks for favourites toggle / query. */
class ItemActionFunction(private val favourites: FavoritesStore, private val kind: Int) : (ContentItem) -> Any {
    override fun invoke(item: ContentItem): Any {
        if (kind == 0) {
            favourites.toggleFavorite(item)
            return Unit
        }
        return favourites.isFavorite(item)
    }
}
