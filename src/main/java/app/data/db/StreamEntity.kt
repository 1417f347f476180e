package app.data.db

/**
 * One row of the `streams` table: a live channel, movie or series of one playlist. The primary key
 * is (playlist_id, type, id); the field order is the column order of [StreamInsertAdapter].
 */
data class StreamEntity(
    val playlistId: String,
    val type: String,
    val id: String,
    val position: Int,
    val name: String,
    val nameLower: String,
    val categoryId: String?,
    val categoryName: String?,
    val imageUrl: String?,
    val rating: String?,
    val year: String?,
    val releaseDate: String?,
    val addedAt: Long?,
    val container: String,
)
