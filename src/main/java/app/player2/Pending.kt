package app.player2

import app.model.ContentItem

/**
 * The current item with its list of groups and its parent item, which may be null.
 */
data class Pending(
    val item: ContentItem,
    val groups: List<PlayerGroup>,
    val parent: ContentItem?
) {
    companion object {
        /** The request the next PlayerFragment opens with; launchers set it before adding it. */
        @JvmStatic
        var current: Pending? = null
    }
}
