/*
 * Runs one of two statements on the streams table, chosen by mode, and the meaning of the last two
 * constructor values changes with it. Mode 0 moves the streams of one type from one playlist id to
 * another and returns Unit. Any other mode looks up a single stream by playlist, type and id and
 * returns a StreamEntity, or null when none matches. Both branches close the statement in finally.
 */
package app.data.db

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

class StreamRepositoryTask(
	private val mode : Int,
	private val playlistId: String,
	private val playlistIdOrType: String,
	private val typeOrStreamId : String
) : (SQLiteConnection) -> Any? {
	override fun invoke(connection: SQLiteConnection): Any? {
		when (mode) {
			0 -> {
				// Here playlistId is the new id, playlistIdOrType is the current id and
				// typeOrStreamId is the type: with the values new, old and movie, every movie row
				// of old gets playlist_id new.
				val statement = connection.prepare("UPDATE streams SET playlist_id = ? WHERE playlist_id = ? AND type = ?")
				try {
					statement.bindText(1, playlistId)
					statement.bindText(2, playlistIdOrType)
					statement.bindText(3, typeOrStreamId)
					statement.step()
				} finally {
					statement.close()
				}
				return Unit
			}
			else -> {
				// Here playlistIdOrType is the type and typeOrStreamId is the stream id; LIMIT 1
				// returns at most one row even if several share these values.
				val statement = connection.prepare("SELECT * FROM streams WHERE playlist_id = ? AND type = ? AND id = ? LIMIT 1")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, playlistIdOrType)
					statement.bindText(3, typeOrStreamId)
					val playlistIdIndex = getColumnIndexOrThrow(statement, "playlist_id")
					val typeIndex = getColumnIndexOrThrow(statement, "type")
					val idIndex = getColumnIndexOrThrow(statement, "id")
					val positionIndex = getColumnIndexOrThrow(statement, "position")
					val nameIndex = getColumnIndexOrThrow(statement, "name")
					val nameLowerIndex = getColumnIndexOrThrow(statement, "name_lower")
					val categoryIdIndex = getColumnIndexOrThrow(statement, "category_id")
					val categoryNameIndex = getColumnIndexOrThrow(statement, "category_name")
					val imageUrlIndex = getColumnIndexOrThrow(statement, "image_url")
					val ratingIndex = getColumnIndexOrThrow(statement, "rating")
					val yearIndex = getColumnIndexOrThrow(statement, "year")
					val releaseDateIndex = getColumnIndexOrThrow(statement, "release_date")
					val addedAtIndex = getColumnIndexOrThrow(statement, "added_at")
					val containerIndex = getColumnIndexOrThrow(statement, "container")
					// step runs once, so only the first row is mapped, with its fields read the
					// same way as in StreamListQuery.
					if (statement.step()) {
						val tmpPlaylistId = statement.getText(playlistIdIndex)
						val tmpType = statement.getText(typeIndex)
						val tmpStreamId = statement.getText(idIndex)
						val tmpPosition = statement.getLong(positionIndex).toInt()
						val tmpName = statement.getText(nameIndex)
						val tmpNameLower = statement.getText(nameLowerIndex)
						val tmpCategoryId = if (statement.isNull(categoryIdIndex)) null else statement.getText(categoryIdIndex)
						val tmpCategoryName = if (statement.isNull(categoryNameIndex)) null else statement.getText(categoryNameIndex)
						val tmpImageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex)
						val tmpRating = if (statement.isNull(ratingIndex)) null else statement.getText(ratingIndex)
						val tmpYear = if (statement.isNull(yearIndex)) null else statement.getText(yearIndex)
						val tmpReleaseDate = if (statement.isNull(releaseDateIndex)) null else statement.getText(releaseDateIndex)
						val tmpAddedAt = if (statement.isNull(addedAtIndex)) null else statement.getLong(addedAtIndex)
						val tmpContainer = statement.getText(containerIndex)
						StreamEntity(tmpPlaylistId, tmpType, tmpStreamId, tmpPosition, tmpName, tmpNameLower, tmpCategoryId, tmpCategoryName, tmpImageUrl, tmpRating, tmpYear, tmpReleaseDate, tmpAddedAt, tmpContainer)
					} else {
						// A missing row gives null instead of an exception, so callers must handle
						// the case where no stream is found.
						null
					}
				} finally {
					statement.close()
				}
			}
		}
	}
}
