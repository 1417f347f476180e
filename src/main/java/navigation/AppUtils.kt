package navigation

import app.model.ContentItem

/** The item DetailFragment shows next: it takes no arguments, so its opener leaves it here. */
object AppUtils {
    @JvmStatic
    var selectedItem: ContentItem? = null
}
