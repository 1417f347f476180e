package app.model

/** A category/group of content of one [type]. */
data class Category(val id: String, val name: String, val type: ContentType)
