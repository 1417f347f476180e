package app.model

/** A playable item. [mediaType] tells what kind of content it is. */
data class ContentItem(
    val id: String,
    val name: String,
    val url: String,
    val mediaType: ContentType,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val imageUrl: String?,
    val rating: String? = null,
    val year: String? = null,
    val releaseDate: String? = null,
    val description: String? = null,
    val episodeNum: Int? = null,
    val addedAt: Long? = null,
)
