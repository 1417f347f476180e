/*
 * Passes the list to the dao's stream insert adapter when mode is 0, otherwise to its category
 * adapter, and returns Unit.
 */
package app.data.db

import androidx.sqlite.SQLiteConnection

import java.util.ArrayList

class BulkInsertTask(
	private val dao : PlaylistDao,
	private val list: ArrayList<*>,
	private val mode : Int
): (SQLiteConnection) -> Any? {

	override fun invoke(connection: SQLiteConnection): Any? {
		when (mode) {
			0 -> dao.streamInsertAdapter.insert(connection, list)
			else -> dao.categoryInsertAdapter.insert(connection, list)
		}
		return Unit
	}
}
