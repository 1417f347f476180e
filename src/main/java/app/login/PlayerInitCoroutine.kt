/*
 * Suspends collecting the view model's uiState into a RenderAdapter bound to this fragment until
 * cancelled.
 */
package app.login

import app.browse.RenderAdapter

suspend fun LoginFragment.initPlayer() {
    getViewModel().uiState.collect(
        RenderAdapter(4, this),
    )
}

/** The fragment's view model, under the getter name these coroutines use. */
private fun LoginFragment.getViewModel() = viewModel
