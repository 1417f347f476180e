package fragments

import backpress.Cancellable
import java.util.concurrent.CopyOnWriteArrayList

/** A back handler in [backpress.OnBackPressedDispatcher]'s stack. */
abstract class BackPressedCallback(enabled: Boolean) {
    var isEnabled: Boolean = enabled
        set(value) {
            field = value
            onCancelCallback?.invoke()
        }

    /** What removes this callback from each dispatcher it was added to. */
    val cancellables = CopyOnWriteArrayList<Cancellable>()

    /** Set by the dispatcher while this callback is added; tells it to recount enabled callbacks. */
    var onCancelCallback: (() -> Unit)? = null

    abstract fun handleOnBackPressed()

    open fun handleOnBackCancelled() {}
}
