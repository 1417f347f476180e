package app.dispatch.main

import app.coroutines.Coroutines
import kotlin.coroutines.CoroutineContext

/**
 * Cancellation callback that hands state to onCancel. A non-null result from
 * callUndeliveredElement goes to the context's exception handler instead of the canceller.
 */
internal class CancelHandler(
    private val onCancel: (Any?) -> Unit,
    private val state: Any?,
    private val context: CoroutineContext,
): (Throwable) -> Unit {
  override fun invoke(cause: Throwable) {
    callUndeliveredElement(onCancel, state, null)?.let {
      Coroutines.handleCoroutineException(context, it)
    }
  }
}
