package app.player2

import app.model.ContentItem

/**
 * The current item with its list of groups and its parent item, which may be null.
 */
data class Pending(
    val item: ContentItem,
    val groups: List<PlayerGroup>,
    val parent: ContentItem?
)
