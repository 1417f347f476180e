package app.data.db

/** One row of the `categories` table; the primary key is (playlist_id, type, id). */
data class CategoryEntity(
    val playlistId: String,
    val type: String,
    val id: String,
    val position: Int,
    val name: String,
)
