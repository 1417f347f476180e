/*
 * Supplies Room's EntityInsertAdapter with the insert SQL and the parameter binding for one of two
 * tables, both chosen by the same kind value so that the statement and the bound values match.
 */
package app.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/** Kind 0 inserts [StreamEntity] rows, any other kind inserts [CategoryEntity] rows. */
class StreamInsertAdapter(private val kind: Int) : EntityInsertAdapter<Any>() {
    override fun createQuery(): String = when (kind) {

        // INSERT OR REPLACE lets a row that conflicts with a stored row on a unique key replace it
        // instead of failing; its 14 columns match bind indices 1 to 14 in order.
        0 -> "INSERT OR REPLACE INTO `streams` (`playlist_id`,`type`,`id`,`position`,`name`,`name_lower`,`category_id`,`category_name`,`image_url`,`rating`,`year`,`release_date`,`added_at`,`container`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        else -> "INSERT OR REPLACE INTO `categories` (`playlist_id`,`type`,`id`,`position`,`name`) VALUES (?,?,?,?,?)"
    }

    override fun bind(statement: SQLiteStatement, entity: Any) {
        when (kind) {

            0 -> {
                val item = entity as StreamEntity
                statement.bindText(1, item.playlistId)
                statement.bindText(2, item.type)
                statement.bindText(3, item.id)
                // position is an Int widened to a Long for SQLite's integer binding.
                statement.bindLong(4, item.position.toLong())
                statement.bindText(5, item.name)
                statement.bindText(6, item.nameLower)
                // Nullable fields get an explicit bindNull, while the non-null fields, including
                // container, are always bound as text.
                if (item.categoryId == null) statement.bindNull(7) else statement.bindText(7, item.categoryId)
                if (item.categoryName == null) statement.bindNull(8) else statement.bindText(8, item.categoryName)
                if (item.imageUrl == null) statement.bindNull(9) else statement.bindText(9, item.imageUrl)
                if (item.rating == null) statement.bindNull(10) else statement.bindText(10, item.rating)
                if (item.year == null) statement.bindNull(11) else statement.bindText(11, item.year)
                if (item.releaseDate == null) statement.bindNull(12) else statement.bindText(12, item.releaseDate)
                if (item.addedAt == null) statement.bindNull(13) else statement.bindLong(13, item.addedAt)
                statement.bindText(14, item.container)
            }
            else -> {
                // A kind other than 0 given a StreamEntity fails here with ClassCastException.
                val item = entity as CategoryEntity
                statement.bindText(1, item.playlistId)
                statement.bindText(2, item.type)
                statement.bindText(3, item.id)
                statement.bindLong(4, item.position.toLong())
                statement.bindText(5, item.name)
            }
        }
    }
}
