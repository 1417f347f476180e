/*
 * Adapts a target to OnBackInvokedCallback by kind: 0 calls a function, 1 calls
 * ActivityDelegate.handleBackInvoked, and any other kind runs a Runnable.
 */
package backpress

import android.window.OnBackInvokedCallback
import compat.ActivityDelegate

class BackInvokedWrapper(
    val kind: Int,
    val target: Any
) : OnBackInvokedCallback {

    override fun onBackInvoked() {
        when (kind) {
            KIND_FUNCTION -> (target as () -> Unit).invoke()
            KIND_DELEGATE -> (target as ActivityDelegate).handleBackInvoked()
            else -> (target as Runnable).run()
        }
    }

    companion object {
        private const val KIND_FUNCTION = 0
        private const val KIND_DELEGATE = 1
    }
}
