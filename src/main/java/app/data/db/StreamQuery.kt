/*
 * Runs stream SELECTs on a raw SQLiteConnection for PlaylistDao and maps every result row to a
 * StreamEntity through the shared readEntities extension. Each helper prepares a statement, binds
 * its parameters by position and reads all rows. use closes the statement even when binding or
 * reading throws.
 */
package app.data.db

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** DAO query helpers. */
internal object StreamQuery {

    fun itemsPage(db: SQLiteConnection, playlistId: String, type: String, categoryId: String, limit: Int): List<StreamEntity> {
        db.prepare("SELECT * FROM streams WHERE playlist_id = ? AND type = ? AND category_id = ? ORDER BY position LIMIT ?").use { stmt ->
            stmt.bindText(1, playlistId)
            stmt.bindText(2, type)
            stmt.bindText(3, categoryId)
            // LIMIT is bound as a parameter like the filters, widened to Long, and rows come back
            // in position order.
            stmt.bindLong(4, limit.toLong())
            return stmt.readEntities()
        }
    }

    fun channelsInCategories(
        db: SQLiteConnection,
        sql: String,
        playlistId: String,
        type: String,
        categoryIds: List<String>,
    ): List<StreamEntity> {
        db.prepare(sql).use { stmt ->
            stmt.bindText(1, playlistId)
            stmt.bindText(2, type)
            // The caller's SQL places playlist_id and type first, so list values start at index 3;
            // the list size must equal the number of placeholders in sql.
            categoryIds.forEachIndexed { index, id -> stmt.bindText(index + 3, id) }
            return stmt.readEntities()
        }
    }
}

/** Resolves the column indices once, then reads every remaining row. */
private fun SQLiteStatement.readEntities(): ArrayList<StreamEntity> {
    // Indices are looked up by column name, so the SELECT * column order does not matter; a
    // missing column throws here before any row is read.
    val idxPlaylistId = getColumnIndexOrThrow(this, "playlist_id")
    val idxType = getColumnIndexOrThrow(this, "type")
    val idxId = getColumnIndexOrThrow(this, "id")
    val idxPosition = getColumnIndexOrThrow(this, "position")
    val idxName = getColumnIndexOrThrow(this, "name")
    val idxNameLower = getColumnIndexOrThrow(this, "name_lower")
    val idxCategoryId = getColumnIndexOrThrow(this, "category_id")
    val idxCategoryName = getColumnIndexOrThrow(this, "category_name")
    val idxImageUrl = getColumnIndexOrThrow(this, "image_url")
    val idxRating = getColumnIndexOrThrow(this, "rating")
    val idxYear = getColumnIndexOrThrow(this, "year")
    val idxReleaseDate = getColumnIndexOrThrow(this, "release_date")
    val idxAddedAt = getColumnIndexOrThrow(this, "added_at")
    val idxContainer = getColumnIndexOrThrow(this, "container")
    val out = ArrayList<StreamEntity>()
    // step returns false once no row is left, so an empty result gives an empty list.
    while (step()) {
        // Nullable columns are checked with isNull before reading, matching the nulls the insert
        // adapter binds, and position is read as Long and narrowed to Int.
        out.add(
            StreamEntity(
                playlistId = getText(idxPlaylistId),
                type = getText(idxType),
                id = getText(idxId),
                position = getLong(idxPosition).toInt(),
                name = getText(idxName),
                nameLower = getText(idxNameLower),
                categoryId = if (isNull(idxCategoryId)) null else getText(idxCategoryId),
                categoryName = if (isNull(idxCategoryName)) null else getText(idxCategoryName),
                imageUrl = if (isNull(idxImageUrl)) null else getText(idxImageUrl),
                rating = if (isNull(idxRating)) null else getText(idxRating),
                year = if (isNull(idxYear)) null else getText(idxYear),
                releaseDate = if (isNull(idxReleaseDate)) null else getText(idxReleaseDate),
                addedAt = if (isNull(idxAddedAt)) null else getLong(idxAddedAt),
                container = getText(idxContainer),
            ),
        )
    }
    return out
}
