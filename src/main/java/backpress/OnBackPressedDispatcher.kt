package backpress

import fragments.BackPressedCallback

/**
 * The back-callback stack: the last enabled callback added handles a back press; with none enabled
 * the fallback runs.
 */
class OnBackPressedDispatcher(private val fallbackOnBackPressed: Runnable? = null) {
    val onBackPressedCallbacks = ArrayDeque<BackPressedCallback>()

    /** The callback a started back gesture went to, until the gesture is pressed or cancelled. */
    var currentCallback: BackPressedCallback? = null

    var hasEnabledCallbacks = false
        private set

    fun updateEnabledCallbacks() {
        hasEnabledCallbacks = onBackPressedCallbacks.any { it.isEnabled }
    }

    fun onBackPressed() {
        val callback = currentCallback ?: onBackPressedCallbacks.lastOrNull { it.isEnabled }
        currentCallback = null
        if (callback != null) {
            callback.handleOnBackPressed()
            return
        }
        fallbackOnBackPressed?.run()
    }

    fun onBackCancelled() {
        val callback = currentCallback ?: onBackPressedCallbacks.lastOrNull { it.isEnabled }
        currentCallback = null
        callback?.handleOnBackCancelled()
    }
}
