/*
 * Runs one statement, chosen by mode, on the connection against the rows of a single playlist and
 * type. Modes 0 and 3 return an Int count. Modes 1 and 2 delete categories or streams and return
 * Unit. Mode 4 returns the categories as CategoryEntity objects in position order, and any other
 * mode returns per-category stream totals as CategoryCount objects. Each branch prepares its own
 * statement and closes it in finally, so the statement is released even when binding or reading
 * throws.
 */
package app.data.db

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import java.util.ArrayList

class CategoryQuery(
	private val mode : Int,
	private val playlistId : String,
	private val type : String
) : (SQLiteConnection) -> Any? {
	override fun invoke(connection: SQLiteConnection): Any? {
		when (mode) {
			0 -> {
				val statement = connection.prepare("SELECT COUNT(*) FROM streams WHERE playlist_id = ? AND type = ?")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, type)
					// COUNT(*) yields exactly one row even when nothing matches, so the 0 fallback
					// is taken only if step finds no row at all.
					if (statement.step()) statement.getLong(0).toInt() else 0
				} finally {
					statement.close()
				}
			}

			1 -> {
				val statement = connection.prepare("DELETE FROM categories WHERE playlist_id = ? AND type = ?")
				try {
					statement.bindText(1, playlistId)
					statement.bindText(2, type)
					statement.step()
				} finally {
					statement.close()
				}
				return Unit
			}

			2 -> {
				val statement = connection.prepare("DELETE FROM streams WHERE playlist_id = ? AND type = ?")
				try {
					statement.bindText(1, playlistId)
					statement.bindText(2, type)
					statement.step()
				} finally {
					statement.close()
				}
				return Unit
			}

			3 -> {
				// Counts streams whose category_id is null or names no category of the same
				// playlist and type. Playlist and type are bound twice because the subquery has
				// its own two placeholders.
				val statement = connection.prepare("SELECT COUNT(*) FROM streams WHERE playlist_id = ? AND type = ? AND (category_id IS NULL OR category_id NOT IN (SELECT id FROM categories WHERE playlist_id = ? AND type = ?))")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, type)
					statement.bindText(3, playlistId)
					statement.bindText(4, type)
					if (statement.step()) statement.getLong(0).toInt() else 0
				} finally {
					statement.close()
				}
			}

			4 -> {
				val statement = connection.prepare("SELECT * FROM categories WHERE playlist_id = ? AND type = ? ORDER BY position")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, type)
					// Indexes are resolved by name once before the loop and reused for every row;
					// a missing column makes getColumnIndexOrThrow throw before any row is read.
					val playlistIdIndex = getColumnIndexOrThrow(statement, "playlist_id")
					val typeIndex = getColumnIndexOrThrow(statement, "type")
					val idIndex = getColumnIndexOrThrow(statement, "id")
					val positionIndex = getColumnIndexOrThrow(statement, "position")
					val nameIndex = getColumnIndexOrThrow(statement, "name")
					val result = ArrayList<CategoryEntity>()
					while (statement.step()) {
						val tmpPlaylistId = statement.getText(playlistIdIndex)
						val tmpType = statement.getText(typeIndex)
						val tmpId = statement.getText(idIndex)
						val tmpPosition = statement.getLong(positionIndex).toInt()
						val tmpName = statement.getText(nameIndex)
						result.add(CategoryEntity(tmpPlaylistId, tmpType, tmpId, tmpPosition, tmpName))
					}
					result
				} finally {
					statement.close()
				}
			}

			else -> {
				val statement = connection.prepare("SELECT category_id, COUNT(*) AS total FROM streams WHERE playlist_id = ? AND type = ? GROUP BY category_id")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, type)
					val result = ArrayList<CategoryCount>()
					while (statement.step()) {
						// A null category_id forms its own group: streams with category ids a, a
						// and null give totals (a, 2) and (null, 1).
						val tmpCategoryId = if (statement.isNull(0)) null else statement.getText(0)
						val tmpTotal = statement.getLong(1).toInt()
						result.add(CategoryCount(tmpCategoryId, tmpTotal))
					}
					result
				} finally {
					statement.close()
				}
			}
		}
	}
}
