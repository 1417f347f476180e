package app.model

/** A titled row of items. */
data class Shelf(
    val id: String,
    val title: String,
    val items: List<ContentItem>,
    val style: ContentStyle = ContentStyle.POSTER,
    val totalCount: Int = items.size,
    val openable: Boolean = false,
    val categoryId: String? = null,
    val mediaType: ContentType? = null,
)
