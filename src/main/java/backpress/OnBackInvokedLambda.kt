/*
 * Forwards to the dispatcher: kind 1 calls onBackCancelled, while kind 0 and every other kind call
 * onBackPressed.
 */
package backpress

class OnBackInvokedLambda(
    val dispatcher: OnBackPressedDispatcher,
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            PRESS -> dispatcher.onBackPressed()
            CANCEL -> dispatcher.onBackCancelled()
            else -> dispatcher.onBackPressed()
        }
    }

    companion object {
        private const val PRESS = 0
        private const val CANCEL = 1
    }
}
