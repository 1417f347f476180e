/*
 * Context key for ThreadLocalElement entries; as a data class, two keys are equal when their
 * ThreadLocal fields are equal.
 */
package app.dispatch.main

import kotlin.coroutines.CoroutineContext

internal data class ThreadLocalKey(private val threadLocal: ThreadLocal<*>): CoroutineContext.Key<ThreadLocalElement> {
}
