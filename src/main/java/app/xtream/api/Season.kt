package app.xtream.api

import app.model.ContentItem

/** A season and its episodes. */
data class Season(val number: String, val episodes: List<ContentItem>)
