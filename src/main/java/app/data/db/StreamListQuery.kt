/*
 * Reads rows of the streams table for one playlist into a list of StreamEntity, with the query
 * chosen by mode. Mode 0 matches name_lower against a LIKE pattern across all types. Mode 1 keeps
 * rows of one type whose category is missing from categories. Any other mode lists one type with
 * the newest added_at first. Every branch binds limit last, resolves column indexes by name once,
 * maps each row the same way and closes the statement in finally; typeOrPattern is a pattern in
 * mode 0 and a type otherwise.
 */
package app.data.db

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import java.util.ArrayList

class StreamListQuery(
	private val limit : Int,
	private val mode : Int,
	private val playlistId : String,
	private val typeOrPattern : String
) : (SQLiteConnection) -> Any? {

	override fun invoke(connection: SQLiteConnection): Any? {
		when (mode) {
			0 -> {
				// Results are ordered by type and then position, so LIMIT keeps the first rows of
				// the earliest types rather than a spread over all types.
				val statement = connection.prepare("SELECT * FROM streams WHERE playlist_id = ? AND name_lower LIKE ? ESCAPE '!' ORDER BY type, position LIMIT ?")
				return try {
					statement.bindText(1, playlistId)
					// The pattern is bound as given, so any wildcards must already be in it; with
					// ESCAPE '!', the sequence !% matches a literal percent sign, !_ a literal
					// underscore and !! a literal exclamation mark.
					statement.bindText(2, typeOrPattern)
					// In SQLite a negative LIMIT returns every matching row and a LIMIT of 0
					// returns none.
					statement.bindInt(3, limit)
					// getColumnIndexOrThrow throws if a column is absent, so a change to the
					// streams schema fails here before any row is mapped.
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
					// The list is filled in step order, so it keeps the query's ORDER BY.
					val result = ArrayList<StreamEntity>()
					while (statement.step()) {
						val tmpPlaylistId = statement.getText(playlistIdIndex)
						val tmpType = statement.getText(typeIndex)
						val tmpStreamId = statement.getText(idIndex)
						// toInt keeps only the low 32 bits, so a stored position beyond the Int
						// range wraps around.
						val tmpPosition = statement.getLong(positionIndex).toInt()
						val tmpName = statement.getText(nameIndex)
						val tmpNameLower = statement.getText(nameLowerIndex)
						// Optional columns are checked with isNull first so that a SQL NULL
						// becomes a Kotlin null; playlist_id, type, id, name, name_lower and
						// container are read without that check.
						val tmpCategoryId = if (statement.isNull(categoryIdIndex)) null else statement.getText(categoryIdIndex)
						val tmpCategoryName = if (statement.isNull(categoryNameIndex)) null else statement.getText(categoryNameIndex)
						val tmpImageUrl = if (statement.isNull(imageUrlIndex)) null else statement.getText(imageUrlIndex)
						val tmpRating = if (statement.isNull(ratingIndex)) null else statement.getText(ratingIndex)
						val tmpYear = if (statement.isNull(yearIndex)) null else statement.getText(yearIndex)
						val tmpReleaseDate = if (statement.isNull(releaseDateIndex)) null else statement.getText(releaseDateIndex)
						// added_at is read as a Long, unlike the other optional columns, which are
						// read as text.
						val tmpAddedAt = if (statement.isNull(addedAtIndex)) null else statement.getLong(addedAtIndex)
						val tmpContainer = statement.getText(containerIndex)
						result.add(StreamEntity(tmpPlaylistId, tmpType, tmpStreamId, tmpPosition, tmpName, tmpNameLower, tmpCategoryId, tmpCategoryName, tmpImageUrl, tmpRating, tmpYear, tmpReleaseDate, tmpAddedAt, tmpContainer))
					}
					// When no row matches, an empty list is returned, never null.
					result
				} finally {
					statement.close()
				}
			}
			1 -> {
				// Selects the same orphaned rows that CategoryQuery mode 3 counts: category_id is
				// null or absent from this playlist's categories of this type. The pair is bound
				// twice, once for the outer query and once for the subquery, so limit takes the
				// fifth placeholder.
				val statement = connection.prepare("SELECT * FROM streams WHERE playlist_id = ? AND type = ? AND (category_id IS NULL OR category_id NOT IN (SELECT id FROM categories WHERE playlist_id = ? AND type = ?)) ORDER BY position LIMIT ?")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, typeOrPattern)
					statement.bindText(3, playlistId)
					statement.bindText(4, typeOrPattern)
					statement.bindInt(5, limit)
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
					val result = ArrayList<StreamEntity>()
					// Each row becomes one StreamEntity, mapped exactly as in the other branches.
					while (statement.step()) {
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
						result.add(StreamEntity(tmpPlaylistId, tmpType, tmpStreamId, tmpPosition, tmpName, tmpNameLower, tmpCategoryId, tmpCategoryName, tmpImageUrl, tmpRating, tmpYear, tmpReleaseDate, tmpAddedAt, tmpContainer))
					}
					result
				} finally {
					statement.close()
				}
			}
			else -> {
				// added_at IS NULL sorts as 0 for set values and 1 for null, which puts dated rows
				// first, newest first, with position breaking ties; added_at values 5, null and 9
				// come out as 9, 5, null.
				val statement = connection.prepare("SELECT * FROM streams WHERE playlist_id = ? AND type = ? ORDER BY added_at IS NULL, added_at DESC, position LIMIT ?")
				return try {
					statement.bindText(1, playlistId)
					statement.bindText(2, typeOrPattern)
					statement.bindInt(3, limit)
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
					val result = ArrayList<StreamEntity>()
					while (statement.step()) {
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
						val tmpAddedAt = if (!statement.isNull(addedAtIndex)) {
							statement.getLong(addedAtIndex)
						} else {
							null
						}
						val tmpContainer = statement.getText(containerIndex)
						result.add(StreamEntity(tmpPlaylistId, tmpType, tmpStreamId, tmpPosition, tmpName, tmpNameLower, tmpCategoryId, tmpCategoryName, tmpImageUrl, tmpRating, tmpYear, tmpReleaseDate, tmpAddedAt, tmpContainer))
					}
					// Rows with a null added_at come only after all dated rows, so a small limit
					// can leave them out entirely.
					result
				} finally {
					statement.close()
				}
			}
		}
	}
}
