/*
 * Hosts the hero carousel as a single row: one SlideViewHolder holds the whole slides list and
 * steps through it itself. Binding hands the list to the holder, clamps its current index and
 * rebuilds one indicator dot per slide. It then shows the current slide and starts auto-advance.
 * Attaching the view starts the timer and detaching it stops the timer.
 */
package app.home

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HomeSlideBinding
import app.model.ContentItem
import app.theme.ThemeColors
import com.cytavex.tv.R

class SlideCarouselAdapter(
    @JvmField
    val lifecycleOwner: LifecycleOwner,
    @JvmField
    val openItem: (ContentItem) -> Unit,
    @JvmField
    val toggleFavourite: (ContentItem) -> Any,
    @JvmField
    val isFavourite: (ContentItem) -> Boolean,
    @JvmField
    val onSlide: SlideActionFunction,
) : RecyclerView.Adapter<SlideViewHolder>() {

    /**
     * Typed Any but always read as a List, so anything else fails with ClassCastException.
     * Assigning it calls no notify method.
     */
    var slides: Any = emptyList<HomeItem>()

    /**
     * The whole list is shown in one row, so the count is 1 when there is any slide and 0
     * otherwise.
     */
    override fun getItemCount(): Int = if ((slides as List<*>).isEmpty()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return SlideViewHolder(this, HomeSlideBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val items = slides
        holder.items = items
        val lastIndex = (items as List<*>).size - 1
        // Keeps the index valid after the list changes. With index 4 and 3 slides, lastIndex is 2
        // and the index becomes 2. An empty list gives lastIndex -1, raised to 0.
        holder.currentIndex = holder.currentIndex.coerceIn(0, lastIndex.coerceAtLeast(0))
        val size = items.size
        val dots = holder.binding.indicators
        // Old dots are removed first, so rebinding does not stack a second set.
        dots.removeAllViews()
        // A single slide gets no indicator row.
        dots.visibility = if (size > 1) View.VISIBLE else View.GONE
        val dotSize = dots.resources.getDimensionPixelSize(R.dimen.bounded_bar_gap)
        for (i in 0 until size) {
            val dot = View(dots.context)
            val params = LinearLayout.LayoutParams(dotSize, dotSize)
            // Dots are spaced by half their own size.
            params.marginEnd = dotSize / 2
            params.gravity = Gravity.CENTER_VERTICAL
            dot.layoutParams = params
            ThemeColors.applyBackground(dot, R.drawable.indicator_dot)
            dots.addView(dot)
        }
        // bindSlide also resizes and tints the dots, so it must run after they are added.
        holder.bindSlide(holder.currentIndex)
        holder.scheduleAutoAdvance()
    }

    override fun onViewAttachedToWindow(holder: SlideViewHolder) {
        holder.scheduleAutoAdvance()
    }

    override fun onViewDetachedFromWindow(holder: SlideViewHolder) {
        // The flag is cleared together with the pending callback, so the next attach can schedule
        // again.
        holder.scheduled = false
        holder.handler.removeCallbacks(holder.autoAdvance)
    }

}
