package app.data.db

import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending

internal class PlaylistDao(private val database: RoomDatabase) {
    /**
     * Kind 0 writes streams rows, kind 1 writes categories rows.
     */
    val streamInsertAdapter = StreamInsertAdapter(0)
    val categoryInsertAdapter = StreamInsertAdapter(1)

    suspend fun deleteCategories(type: String, playlistId: String) {
        performSuspending(database, false, true, StatementBlock(2, type, playlistId))
    }

    suspend fun deleteStreamsWithNames(name: String, type: String, playlistId: String) {
        // A failure in the stream delete also rolls back the category delete.
        performInTransactionSuspending(database) {
            runDeleteStreamsWithNames(name, type, playlistId)
        }
    }

    /** Both writes run inside the transaction opened by [deleteStreamsWithNames]. */
    private suspend fun runDeleteStreamsWithNames(name: String, type: String, playlistId: String) {
        deleteCategories(type, playlistId)
        performSuspending(database, false, true, StatementTask(0, type, name, playlistId))
    }
}
