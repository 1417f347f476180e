/*
 * Turns a cancellation into a call of onCancel with the stored state. invoke ignores the cause and
 * runs the callback through callUndeliveredElement; if that returns a throwable, invoke reports it
 * with handleCoroutineException in the stored context. callUndeliveredElement returns null when
 * the callback completes and the given exception is null.
 */
package app.dispatch.main

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

@OptIn(InternalCoroutinesApi::class)
internal class CancelHandler(
    private val onCancel: (Any?) -> Unit,
    private val state: Any?,
    private val context: CoroutineContext,
): (Throwable) -> Unit {
  override fun invoke(cause: Throwable) {
    callUndeliveredElement(onCancel, state, null)?.let {
      handleCoroutineException(context, it)
    }
  }
}

/** Runs [onUndeliveredElement] for [element]; what it throws comes back wrapped instead of thrown. */
private fun callUndeliveredElement(
    onUndeliveredElement: (Any?) -> Unit,
    element: Any?,
    undeliveredElementException: Throwable?,
): Throwable? {
  try {
    onUndeliveredElement(element)
  } catch (ex: Throwable) {
    // An existing exception collects the new one as suppressed, unless it was caused by that same
    // throwable. With null, as CancelHandler passes, a new RuntimeException wrapping the thrown
    // one is returned.
    if (undeliveredElementException != null && undeliveredElementException.cause !== ex) {
      undeliveredElementException.addSuppressed(ex)
    } else {
      return RuntimeException("Exception in undelivered element handler for $element", ex)
    }
  }
  return undeliveredElementException
}
