package pairing

import kotlinx.coroutines.delay

/** Closes the session once its lifetime is over, unless it was closed before. */
internal class ExpiryTimer(
    private val owner: PairingSession,
) {
    suspend fun run() {
        delay(300_000L) // 5 minutes
        // Skips the close and the callback if the session is already gone.
        if (owner.session != null) {
            owner.close()
            owner.onExpired?.invoke()
        }
    }
}
