/*
 * Runs collectResult and collectPrefill as two concurrent child coroutines each time the view's lifecycle
 * is at least started.
 */
package app.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

suspend fun LoginFragment.collectLifecycle() {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch { collectResult() }
        launch { collectPrefill() }
    }
}
