package app.home

import app.browse.RenderAdapter

/** Collects the view model's state flow into the fragment's collector. */
suspend fun loadShelvesSuspend(fragment: HomeFragment) {
    val viewModel = fragment.viewModel
    // A new collector is made on each call, bound to this fragment.
    val collector = RenderAdapter(3, fragment)
    viewModel.state.collect(collector)
}
