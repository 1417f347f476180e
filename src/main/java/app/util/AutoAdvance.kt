package app.util

import app.home.SlideViewHolder

/** A posted step, picked by [kind]. Kind 7: the banner carousel shows its next slide. */
class AutoAdvance(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            7 -> {
                val holder = target as SlideViewHolder
                holder.scheduled = false
                val size = (holder.items as List<*>).size
                // Wraps from the last slide to the first; the next advance is posted again.
                if (size > 0) holder.bindSlide((holder.currentIndex + 1) % size)
                holder.scheduleAutoAdvance()
            }
        }
    }
}
