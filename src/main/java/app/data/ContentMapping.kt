package app.data

import app.data.db.StreamEntity
import app.model.ContentItem
import app.model.ContentType
import app.xtream.api.UrlNormalizer
import app.xtream.api.XtreamAccount

/**
 * A stored row as a [ContentItem]. Live channels and movies get their stream URL on the playlist's
 * server; a series gets a blank url, its episodes come from `get_series_info`.
 */
internal fun StreamEntity.toContentItem(creds: XtreamAccount): ContentItem {
    val mediaType = ContentType.valueOf(type)
    val base = UrlNormalizer.normalizeUrl(creds.serverUrl)
    val url = when (mediaType) {
        ContentType.LIVE -> "$base/live/${creds.username}/${creds.password}/$id.$container"
        ContentType.MOVIE -> "$base/movie/${creds.username}/${creds.password}/$id.$container"
        ContentType.SERIES -> ""
    }
    return ContentItem(
        id = id,
        name = name,
        url = url,
        mediaType = mediaType,
        categoryId = categoryId,
        categoryName = categoryName,
        imageUrl = imageUrl,
        rating = rating,
        year = year,
        releaseDate = releaseDate,
        addedAt = addedAt,
    )
}

internal fun List<StreamEntity>.toContentItems(creds: XtreamAccount): List<ContentItem> =
    map { it.toContentItem(creds) }
