/*
 * One DiffUtil callback serves several lists, chosen by kind. Kind 0 matches ContentItem by id,
 * kind 2 matches Shelf by id, and any other kind also requires an equal mediaType. Contents are
 * compared with equals on the matching type.
 */
package app.detail

import androidx.recyclerview.widget.DiffUtil
import app.model.ContentItem
import app.model.Shelf

internal class ContentDiffCallback(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(a: Any, b: Any): Boolean = when (kind) {
        0 -> (a as ContentItem).id == (b as ContentItem).id
        2 -> (a as Shelf).id == (b as Shelf).id
        else -> {
            val x = a as ContentItem
            val y = b as ContentItem
            x.id == y.id && x.mediaType == y.mediaType
        }
    }

    override fun areContentsTheSame(a: Any, b: Any): Boolean = when (kind) {
        2 -> (a as Shelf) == (b as Shelf)
        else -> (a as ContentItem) == (b as ContentItem)
    }
}
