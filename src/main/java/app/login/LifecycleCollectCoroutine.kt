/*
 * Runs initPlayer and stopPlayer as two concurrent child coroutines inside the block passed with
 * viewLifecycleOwner.
 */
package app.login

import androidx.lifecycle.S_2
import kotlinx.coroutines.launch

suspend fun LoginFragment.collectLifecycle() {
    S_2.h(viewLifecycleOwner) {
        launch { initPlayer() }
        launch { stopPlayer() }
    }
}
