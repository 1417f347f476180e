/*
 * Answers BrowseFragment's lazies and observer by kind. Kind 0 re-binds every row with
 * FAVOURITE_PAYLOAD when the list has a CardAdapter with items. Kind 1 returns the favourites
 * store, and any other kind returns the resume store.
 */
package app.browse

import app.data2.FavoritesStore
import app.data2.ResumeStore
import app.home.CardAdapter

class LazyProvider(private val owner: BrowseFragment, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                // With no adapter, or one that is not a CardAdapter, nothing is notified.
                val adapter = owner.binding!!.list.adapter as? CardAdapter ?: return Unit
                if (adapter.itemCount > 0) adapter.notifyItemRangeChanged(0, adapter.itemCount, CardAdapter.FAVOURITE_PAYLOAD)
                return Unit
            }
            1 -> return FavoritesStore.invoke(owner.requireContext())
            else -> return ResumeStore.invoke(owner.requireContext())
        }
    }
}
