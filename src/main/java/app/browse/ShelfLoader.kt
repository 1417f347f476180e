package app.browse

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.model.Shelf

// Loads all streams of the shelf, then shows them in a grid on top of the shelves.
internal suspend fun ShelvesFragment.loadShelf(shelf: Shelf) {
    val items = viewModel.repository.getStreamsFor(
        viewModel.contentType, shelf.categoryId, Int.MAX_VALUE)
    // The fragment may have been detached while the read was suspended; requireActivity would then
    // throw.
    if (!isAdded) return
    // The activity-scoped ViewModel carries the items; the bundle carries only the title.
    ViewModelProvider(requireActivity())[BrowseViewModel::class.java].items = items
    requireActivity().supportFragmentManager.beginTransaction()
        .setReorderingAllowed(true)
        .add(2131362177, BrowseFragment().apply {
            arguments = bundleOf("title" to shelf.title)
        })
        .addToBackStack("grid")
        .commit()
}
