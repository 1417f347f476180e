/*
 * Suspends collecting the view model's prefill into a FormBinder bound to this fragment until
 * cancelled.
 */
package app.login

import app.home.FormBinder

suspend fun LoginFragment.collectPrefill() {
    viewModel.prefill.collect(
        FormBinder(1, this),
    )
}
