package app.browse

import androidx.lifecycle.ViewModel
import app.model.ContentItem

/** Activity-scoped hand-off of one shelf's items from the shelves screen to the grid. */
class BrowseViewModel : ViewModel() {
    var items: List<ContentItem> = emptyList()
}
