/*
 * A named group of content items, built for example from one season.
 */
package app.player2

import app.model.ContentItem

data class PlayerGroup(
    val id: String,
    val name: String,
    val items: List<ContentItem>?,
)
