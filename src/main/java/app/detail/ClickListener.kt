/*
 * Routes a click to an adapter, a callback or a dialog owner, chosen by the integer kind given at
 * construction. The target and item are cast to the types that kind expects, so a mismatched pair
 * throws ClassCastException only when the click happens. Kinds 0 to 5 forward the item, a text or
 * a holder's position to an existing callback. Any other kind builds a confirmation dialog for
 * removing a playlist.
 */
package app.detail

import android.view.View
import app.R
import app.data2.Playlist
import app.home.CardAdapter
import app.home.RenewalNoteAdapter
import app.home.ShelfListAdapter
import app.model.ContentItem
import app.model.Shelf
import app.player2.ChannelListAdapter
import app.player2.ItemListAdapter
import app.player2.TrackViewHolder
import app.settings.PlaylistsDialogFragment
import app.settings.RemovePlaylistListener
import app.ui.ViewHelper

internal class ClickListener(val target: Any?, val kind: Int, val item: Any?) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as ContentAdapter).onItemClick(item as ContentItem)
            1 -> (target as CardAdapter).onClick(item as ContentItem)
            2 -> {
                // For kind 2 the target carries the text and the item carries the adapter, so a
                // null text makes the click do nothing.
                val text = target as String?
                if (text != null) {
                    (item as RenewalNoteAdapter).actions(text)
                }
            }

            3 -> (target as ShelfListAdapter).onOpenShelf(item as Shelf)
            4 -> (target as ItemListAdapter).onItemClick(item as ContentItem)
            // The position is read at click time, so it reflects where the holder sits in the
            // adapter now, not where it was bound.
            5 -> (target as ChannelListAdapter).listener(
                (item as TrackViewHolder).bindingAdapterPosition
            )

            else -> {
                val owner = target as PlaylistsDialogFragment
                val builder = ViewHelper.dialogBuilder(owner)
                builder.setTitle(R.string.remove_playlist)
                val playlist = item as Playlist
                // The message falls back from a null or blank name to the provider name and then
                // to the server, so a name of "  " with a null provider name shows the server.
                builder.setMessage(playlist.name?.takeUnless { it.isBlank() } ?: playlist.providerName ?: playlist.server)
                ViewHelper.show(
                    builder.setPositiveButton(R.string.remove, RemovePlaylistListener(owner, playlist))
                        .setNegativeButton(R.string.cancel, null)
                )
            }
        }
    }
}
