/*
 * Suspends collecting the view model's formState into a FormBinder bound to this fragment until
 * cancelled.
 */
package app.login

import app.home.FormBinder

suspend fun LoginFragment.stopPlayer() {
    getViewModel().formState.collect(
        FormBinder(1, this),
    )
}

/** The fragment's view model, under the getter name these coroutines use. */
private fun LoginFragment.getViewModel() = viewModel
