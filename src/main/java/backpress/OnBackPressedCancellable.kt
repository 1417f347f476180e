/*
 * Detaches callback from its dispatcher and cancels it if it is the current callback. It then
 * drops this handle from the callback and runs and clears its cancel hook.
 */
package backpress

import fragments.BackPressedCallback

class OnBackPressedCancellable(
    val dispatcher: OnBackPressedDispatcher,
    val callback: BackPressedCallback
) : Cancellable {
    override fun cancel() {
        dispatcher.onBackPressedCallbacks.remove(callback)
        if (dispatcher.currentCallback == callback) {
            callback.handleOnBackCancelled()
            dispatcher.currentCallback = null
        }
        callback.cancellables.remove(this)
        callback.onCancelCallback?.invoke()
        callback.onCancelCallback = null
    }
}
