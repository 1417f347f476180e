/*
 * Runs a per-item callback picked by kind. Kind 0 toggles the item's favourite in the fragment's
 * favourites store. Any other kind returns the item's resume fraction, or 0f when none is
 * recorded.
 */
package app.browse

import app.model.ContentItem
import app.data2.ResumeStore
import app.data2.FavoritesStore

class TagHandler(private val owner: BrowseFragment, private val kind: Int) : Function1<ContentItem, Any> {
    override fun invoke(candidate: ContentItem): Any {
        when (kind) {
            0 -> {
                (owner.favouritesHolder.value as FavoritesStore).toggleFavorite(candidate)
                return Unit
            }
            else -> {
                val fractions = (owner.resumeHolder.value as ResumeStore).getFractions()
                // The key is built from id and media type, so equal ids of different types keep
                // separate fractions.
                val key = ResumeStore.progressKey(candidate.id, candidate.mediaType)
                val fraction = fractions[key]
                return fraction ?: 0f
            }
        }
    }

}
