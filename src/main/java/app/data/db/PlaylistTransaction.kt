/*
 * Runs one of four actions picked by mode on a single input. Modes 0 and 1 delete a playlist's
 * streams or categories, mode 2 counts its streams, and any other mode joins the stored string
 * onto a text input. The input's type depends on mode: a SQLiteConnection for modes 0 to 2 and a
 * String otherwise, and a mismatch fails the cast with ClassCastException.
 */
package app.data.db

import androidx.sqlite.SQLiteConnection

class PlaylistTransaction(
	private val playlistIdOrPrefix : String,
	private val mode : Int
) : (Any?) -> Any? {

	override fun invoke(input: Any?): Any? {
		when (mode) {
			0 -> {
				val connection = input as SQLiteConnection
				val statement = connection.prepare("DELETE FROM streams WHERE playlist_id = ?")
				try {
					statement.bindText(1, playlistIdOrPrefix)
					statement.step()
				} finally {
					statement.close()
				}
				return Unit
			}
			1 -> {
				val connection = input as SQLiteConnection
				val statement = connection.prepare("DELETE FROM categories WHERE playlist_id = ?")
				try {
					statement.bindText(1, playlistIdOrPrefix)
					statement.step()
				} finally {
					statement.close()
				}
				return Unit
			}
			2 -> {
				val connection = input as SQLiteConnection
				val statement = connection.prepare("SELECT COUNT(*) FROM streams WHERE playlist_id = ?")
				return try {
					statement.bindText(1, playlistIdOrPrefix)
					if (statement.step()) {
						statement.getLong(0).toInt()
					} else {
						0
					}
				} finally {
					statement.close()
				}
			}
			else -> {
				val result = input as String
				var output = result
				if (result.isBlank()) {
					// When the input is blank, it is kept unless it
					// is shorter than the prefix, which then replaces it.
					if (output.length < playlistIdOrPrefix.length) {
						output = playlistIdOrPrefix
					}
				} else {
					// A non-blank input is prefixed: input 42 with stored value p: becomes p:42.
					output = playlistIdOrPrefix + output
				}
				return output
			}
		}
	}
}
