/*
 * Routes one-argument callbacks from several screens through a single function-reference type,
 * choosing the target by the kind fixed at construction. Each branch casts the bound receiver and
 * the argument to the types that kind expects, so a mismatched pair fails with a
 * ClassCastException. Item-click kinds either open the player for live items or store the item in
 * AppUtils.selectedItem and push DetailFragment onto the back stack. Favourite kinds query or
 * toggle a FavoritesStore, and progress kinds read a resume fraction.
 */
package app.browse

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.data2.FavoritesStore
import app.data2.ResumeStore
import app.detail.DetailFragment
import app.home.HomeFragment
import app.home.HomeViewModel
import app.runner.PlayerLauncher
import app.model.ContentItem
import app.model.ContentType
import app.model.Shelf
import app.util.AppUtils
import app.player2.PlayerFragment
import app.search.SearchFragment
import app.shelves.ShelvesFragment
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.launch

/**
 * Bound function reference shared by several screens; [kind] selects which target is invoked.
 */
class ReferenceAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReference(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    /**
     * The return type is Any because branches yield Unit for actions, Boolean for favourite checks
     * (3, 6, 18) and Float for progress (4, 10, 14), so a caller must know which kind it built
     * before using the result.
     */
    override fun invoke(p1: Any?): Any = when (kind) {
        0 -> {
            val item = p1 as ContentItem
            val fragment = receiver as app.browse.ShelvesFragment
            // Live channels go straight to the player, everything else opens the detail screen.
            if (item.mediaType == ContentType.LIVE) {
                PlayerLauncher.openPlayer(fragment, item)
            } else {
                // DetailFragment takes no arguments and gets its item from
                // AppUtils.selectedItem, so this must be set before the transaction.
                AppUtils.selectedItem = item
                AppUtils.hostFragmentManager(fragment).beginTransaction()
                    .setReorderingAllowed(true)
                    .add(2131362177, DetailFragment())
                    .addToBackStack("detail")
                    .commit()
            }
            Unit
        }
        1 -> {
            val item = p1 as ContentItem
            val viewModel = receiver as CategoryViewModel
            // The store is read from a field on the view model, unlike kind 9, which fetches it
            // from the application.
            val store = viewModel.favoritesStore
            val type = item.mediaType
            // Only these content types can be added to favourites.
            if (type == ContentType.LIVE || type == ContentType.MOVIE || type == ContentType.SERIES) {
                store.toggleFavorite(item)
                // The refresh is launched in viewModelScope, so it is cancelled along with the
                // view model. Items of other types change neither the store nor the screen.
                viewModel.viewModelScope.launch { viewModel.refreshCoroutine() }
            }
            Unit
        }
        2 -> {
            val shelf = p1 as Shelf
            val fragment = receiver as app.browse.ShelvesFragment
            // openShelf runs in the view lifecycle scope, so it is cancelled if the fragment's
            // view is destroyed first.
            fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.openShelf(shelf) }
            Unit
        }
        3 -> {
            val item = p1 as ContentItem
            val viewModel = receiver as CategoryViewModel
            viewModel.favoritesStore.isFavorite(item)
        }
        4 -> {
            val item = p1 as ContentItem
            val viewModel = receiver as CategoryViewModel
            val fractions = viewModel.resumeStore.getFractions()
            val fraction = fractions[ResumeStore.progressKey(item.id, item.mediaType)]
            // A missing key yields 0f rather than null, so this kind always returns a Float.
            fraction ?: 0f
        }
        5 -> {
            val item = p1 as ContentItem
            // Uses the same live-or-detail routing as kind 0, but the receiver is BrowseFragment.
            val fragment = receiver as BrowseFragment
            if (item.mediaType == ContentType.LIVE) {
                PlayerLauncher.openPlayer(fragment, item)
            } else {
                AppUtils.selectedItem = item
                AppUtils.hostFragmentManager(fragment).beginTransaction()
                    .setReorderingAllowed(true)
                    .add(2131362177, DetailFragment())
                    .addToBackStack("detail")
                    .commit()
            }
            Unit
        }
        6 -> (receiver as FavoritesStore).isFavorite(p1 as ContentItem)
        7 -> {
            (receiver as DetailFragment).showItem(p1 as ContentItem)
            Unit
        }
        8 -> {
            val item = p1 as ContentItem
            val fragment = receiver as HomeFragment
            if (item.mediaType == ContentType.LIVE) {
                PlayerLauncher.openPlayer(fragment, item)
            } else {
                AppUtils.selectedItem = item
                AppUtils.hostFragmentManager(fragment).beginTransaction()
                    .setReorderingAllowed(true)
                    .add(2131362177, DetailFragment())
                    .addToBackStack("detail")
                    .commit()
            }
            Unit
        }
        9 -> {
            val item = p1 as ContentItem
            val viewModel = receiver as HomeViewModel
            // Unlike kind 1, any media type is toggled here, with no type check.
            FavoritesStore.invoke(viewModel.getApplication()).toggleFavorite(item)
            viewModel.refresh()
            Unit
        }
        10 -> {
            val item = p1 as ContentItem
            val viewModel = receiver as HomeViewModel
            // Uses the same lookup as kind 4, but reads the view model's storage field.
            val fractions = viewModel.storage.getFractions()
            val fraction = fractions[ResumeStore.progressKey(item.id, item.mediaType)]
            fraction ?: 0f
        }
        // Kinds 12 and 13 make the identical openResult call.
        12 -> {
            SearchFragment.openResult(receiver as SearchFragment, p1 as ContentItem)
            Unit
        }
        13 -> {
            SearchFragment.openResult(receiver as SearchFragment, p1 as ContentItem)
            Unit
        }
        14 -> {
            val item = p1 as ContentItem
            val fragment = receiver as SearchFragment
            // Uses the same lookup as kind 4, with the resume store taken from the fragment.
            val fractions = fragment.resumeStore.getFractions()
            val fraction = fractions[ResumeStore.progressKey(item.id, item.mediaType)]
            fraction ?: 0f
        }
        15 -> {
            (receiver as PlayerFragment).playRelated(p1 as ContentItem)
            Unit
        }
        16 -> {
            // Any Number is accepted, and a fractional value is truncated by toInt.
            val index = (p1 as Number).toInt()
            val fragment = receiver as PlayerFragment
            if (index >= 0) {
                // The index must be in range and either be a new group or have no related items
                // loaded. For example, with 3 groups, group 1 selected and items shown, index 1 is
                // ignored, index 2 proceeds, and index 1 also proceeds if relatedItems is empty.
                if (index < fragment.groups.size && (index != fragment.selectedGroupIndex || fragment.relatedItems.isEmpty())) {
                    fragment.selectedGroupIndex = index
                    val adapter = fragment.relatedGroups
                    val previous = adapter.selectedIndex
                    // Both the old and the new row are notified so the highlight moves. When the
                    // adapter already has this index, no rows are redrawn.
                    if (previous != index) {
                        adapter.selectedIndex = index
                        adapter.notifyItemChanged(previous)
                        adapter.notifyItemChanged(index)
                    }
                    // The group is shown even when the adapter selection already matched, which
                    // reloads an empty group.
                    fragment.showGroup(index, false)
                }
            }
            Unit
        }
        17 -> {
            val item = p1 as ContentItem
            // The unqualified ShelvesFragment resolves to the imported
            // app.shelves.ShelvesFragment, because an explicit import wins over same-package
            // names. Kinds 0 and 2 use app.browse.ShelvesFragment instead.
            val fragment = receiver as ShelvesFragment
            if (item.mediaType == ContentType.LIVE) {
                PlayerLauncher.openPlayer(fragment, item)
            } else {
                AppUtils.selectedItem = item
                AppUtils.hostFragmentManager(fragment).beginTransaction()
                    .setReorderingAllowed(true)
                    .add(2131362177, DetailFragment())
                    .addToBackStack("detail")
                    .commit()
            }
            Unit
        }
        // Same as kind 6: returns the store's Boolean directly.
        18 -> (receiver as FavoritesStore).isFavorite(p1 as ContentItem)
        // Kind 11 and kinds above 18 have no target; no caller passes them.
        else -> throw UnsupportedOperationException("ReferenceAdapter kind $kind")
    }
}
