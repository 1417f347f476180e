/*
 * Suspends collecting the view model's result into a RenderAdapter bound to this fragment until
 * cancelled.
 */
package app.login

import app.browse.RenderAdapter

suspend fun LoginFragment.collectResult() {
    viewModel.result.collect(
        RenderAdapter(4, this),
    )
}
