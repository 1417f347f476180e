/*
 * Suspends collecting the view model's login result into a RenderAdapter bound to this fragment until
 * cancelled.
 */
package app.login

import app.browse.RenderAdapter

suspend fun LoginFragment.initPlayer() {
    viewModel.result.collect(
        RenderAdapter(4, this),
    )
}
