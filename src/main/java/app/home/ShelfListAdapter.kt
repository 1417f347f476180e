/*
 * Lays out a vertical list of shelves, each row showing a title, an item count, an open indicator
 * and a nested horizontal CardAdapter. All nested rows share one RecycledViewPool, so card views
 * are reused across shelves. The attached RecyclerView is kept so refreshProgress can walk the
 * visible rows and ask each inner adapter for a partial rebind. render turns a browse screen state
 * into a submitted list, and DiffUtil works out the row changes.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.browse.CategoryScreenState
import app.databinding.ShelfRowBinding
import app.detail.ClickListener
import app.detail.ContentDiffCallback
import app.model.ContentItem
import app.model.Shelf
import app.theme.ThemeColors
import com.cytavex.tv.R

class ShelfListAdapter(
    val scope: LifecycleCoroutineScope,
    val openItem: (ContentItem) -> Unit,
    val onItemLongClick: (ContentItem) -> Unit = {},
    val onOpenShelf: (Shelf) -> Unit = {},
    val isFavourite: (ContentItem) -> Boolean = { false },
    val progressOf: (ContentItem) -> Float,
) : ListAdapter<Shelf, ShelfListAdapter.CardHolder>(DIFF_CALLBACK) {

    // Set only between attach and detach; while it is null, refreshProgress does nothing.
    var recyclerView: RecyclerView? = null
    // One pool is passed to every nested row in onBindViewHolder, so cards scrolled out of one
    // shelf can be reused by another.
    val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    fun refreshProgress() {
        val rv = recyclerView ?: return
        // Only rows that currently have views are touched. Offscreen rows get a new CardAdapter
        // when they bind again.
        for (i in 0 until rv.childCount) {
            val row = rv.getChildAt(i).findViewById<RecyclerView>(R.id.recycler)
            val adapter = row?.adapter as? CardAdapter ?: continue
            // Empty inner adapters are skipped. Every card is notified with FAVOURITE_PAYLOAD, so
            // it can rebind partially instead of being fully re-inflated.
            if (adapter.itemCount > 0) adapter.notifyItemRangeChanged(0, adapter.itemCount, CardAdapter.FAVOURITE_PAYLOAD)
        }
    }

    /** Shows a browse screen's state: its shelves once loaded, none when empty; loading or failure keep the rows. */
    fun render(state: CategoryScreenState) {
        when (state) {
            is CategoryScreenState.Success -> submitList(state.shelves)
            CategoryScreenState.Empty -> submitList(emptyList())
            else -> Unit
        }
    }

    companion object {
        /**
         * The cast is unchecked because of generic erasure. If the callback cannot handle Shelf,
         * the error shows up as a ClassCastException during diffing, not here.
         */
        @Suppress("UNCHECKED_CAST")
        internal val DIFF_CALLBACK = ContentDiffCallback(2) as DiffUtil.ItemCallback<Shelf>
    }

    class CardHolder(
        val owner: ShelfListAdapter,
        val rowBinding: ShelfRowBinding,
    ) : RecyclerView.ViewHolder(rowBinding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val binding = ShelfRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardHolder(this, binding)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val shelf = getItem(position)
        val binding = holder.rowBinding
        binding.title.text = shelf.title
        binding.title.setTextColor(ThemeColors.textPrimary)
        // One flag drives four things: the count colour, the indicator, focusability and the row
        // click.
        val openable = shelf.openable
        val countColor = if (openable) ThemeColors.accent else ThemeColors.textMuted
        binding.count.setTextColor(countColor)
        val totalCount = shelf.totalCount
        // A total of zero or less leaves the count blank instead of showing 0.
        binding.count.text = if (totalCount > 0) totalCount.toString() else ""
        binding.indicator.visibility = if (openable) View.VISIBLE else View.GONE
        binding.indicator.setColorFilter(ThemeColors.textMuted)
        binding.row.isFocusable = openable
        binding.row.isClickable = openable
        val owner = holder.owner
        // Passing null when a shelf is not openable drops a listener left over from a recycled
        // row.
        val setClickListener = if (openable) ClickListener(owner, 3, shelf) else null
        binding.row.setOnClickListener(setClickListener)
        // A new inner adapter is created on every bind, so card state from an earlier binding of
        // this row is not carried over.
        val inner = CardAdapter(
            style = shelf.style,
            scope = owner.scope,
            onClick = owner.openItem,
            onLongClick = owner.onItemLongClick,
            isFavourite = owner.isFavourite,
            progressOf = owner.progressOf,
            null,
        )
        val recycler = binding.recycler
        val context = recycler.context
        recycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recycler.setRecycledViewPool(owner.recycledViewPool)
        // Tells the nested RecyclerView that its own size does not depend on its contents.
        recycler.setHasFixedSize(true)
        recycler.adapter = inner
        val items = shelf.items
        inner.submitList(items)
    }
}
