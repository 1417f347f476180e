package app.home

import android.view.View
import app.model.ContentItem

/** Long-press runs the adapter's long-click callback, then refreshes the favourite mark. */
class FavouriteLongClickListener(private val adapter: CardAdapter, private val item: ContentItem, private val holder: CardViewHolder) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        adapter.onLongClick(item)
        // The mark is re-read after the callback, so it shows the state the callback left.
        holder.binding.favouriteMark.visibility = if (adapter.isFavourite(item)) View.VISIBLE else View.GONE
        // Returning true consumes the long press, so no click fires after it.
        return true
    }
}
