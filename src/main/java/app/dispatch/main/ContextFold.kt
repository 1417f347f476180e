/*
 * Provides three fold functions for CoroutineContext.fold, chosen by kind through the companion
 * instances. COUNT_ELEMENTS tallies ThreadLocalElement entries in an Int accumulator, and
 * FIND_ELEMENT keeps the first ThreadLocalElement it meets. COPY_STATE calls updateThreadContext
 * on each one and records it, with the returned old value, in a ThreadState.
 */
package app.dispatch.main

import kotlin.coroutines.CoroutineContext

internal class ContextFold private constructor(private val kind: Int) :
    (Any?, CoroutineContext.Element) -> Any? {
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any? = when (kind) {
        // A non-Int accumulator counts as 1, so it becomes 2; an accumulator of 0 is replaced by
        // the element itself.
        0 -> if (element is ThreadLocalElement) {
            (acc as? Int ?: 1).let { count ->
                if (count == 0) element else count + 1
            }
        } else acc

        1 -> acc as ThreadLocalElement? ?: element as? ThreadLocalElement

        else -> (acc as ThreadState).apply {
            if (element is ThreadLocalElement) {
                val oldValue = element.updateThreadContext(context)
                // The old value and its element share one index: values uses size before the
                // increment, and elements uses size minus one after it.
                values[size] = oldValue
                this.size += 1
                this.elements[size - 1] = element
            }
        }
    }

    companion object {
        @JvmField
        val COUNT_ELEMENTS = ContextFold(0)

        @JvmField
        val FIND_ELEMENT = ContextFold(1)

        @JvmField
        val COPY_STATE = ContextFold(2)
    }
}
