package app.data.db

import sqlite.SqlConnection

import java.util.ArrayList

/**
 * Mode 0 inserts the list as streams, and any other mode inserts it as categories. Elements must
 * suit the adapter chosen.
 */
class BulkInsertTask(
	private val dao : PlaylistDao,
	private val list: ArrayList<*>,
	private val mode : Int
): (SqlConnection) -> Any? {

	override fun invoke(connection: SqlConnection): Any? {
		when (mode) {
			0 -> dao.streamInsertAdapter.insertAll(connection, list)
			else -> dao.categoryInsertAdapter.insertAll(connection, list)
		}
		return Unit
	}
}

/** Inserts every entity of [list] through the adapter's insert. */
private fun <T : Any> androidx.room.EntityInsertAdapter<T>.insertAll(connection: SqlConnection, list: Iterable<T?>) = insert(connection, list)
