package app.dispatch.main

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/** Any thread-context element; its state type does not matter to the fold steps. */
internal typealias ThreadLocalElement = ThreadContextElement<*>

/** Old thread-context values and their elements, in the order the elements were updated. */
internal class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    @JvmField val values = arrayOfNulls<Any>(n)
    @JvmField val elements = arrayOfNulls<ThreadLocalElement>(n)
    @JvmField var size = 0
}
