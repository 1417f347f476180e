/*
 * Runs the catalogue's stream and category reads and writes against a RoomDatabase, each as a
 * suspending call through Room's performSuspending. Its two flags ask for either a read-only
 * connection without a transaction (true, false) or a writable one inside a transaction (false,
 * true). Most methods hand the work to small task objects chosen by a mode number, while
 * pageByCategory and byIds call StreamQuery helpers directly. swapInStaging groups three writes
 * into one outer transaction, and insertAll passes this DAO itself to its task, so the two insert
 * adapters are reachable from there.
 */
package app.data.db

import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending

class PlaylistDao(val database: RoomDatabase) {
    /**
     * Kind 0 of StreamInsertAdapter binds StreamEntity rows into streams, and kind 1 below binds
     * CategoryEntity rows into categories.
     */
    val streamInsertAdapter = StreamInsertAdapter(0)
    val categoryInsertAdapter = StreamInsertAdapter(1)

    suspend fun deleteCategories(type: String, playlistId: String) {
        performSuspending(database, false, true, CategoryQuery(1, playlistId, type))
    }

    /**
     * performInTransactionSuspending wraps every write in runSwapInStaging in one transaction, so
     * an exception in any of them rolls all of them back.
     */
    suspend fun swapInStaging(stagingId: String, type: String, playlistId: String) {
        performInTransactionSuspending(database) {
            runSwapInStaging(stagingId, type, playlistId)
        }
    }

    /** Both writes run inside the transaction opened by [swapInStaging]. */
    private suspend fun runSwapInStaging(stagingId: String, type: String, playlistId: String) {
        // deleteCategories asks for its own writing transaction, which here runs within the outer
        // one.
        deleteCategories(type, playlistId)
        // The live rows of the type go first, so the move below meets no key collisions.
        performSuspending(database, false, true, CategoryQuery(2, playlistId, type))
        performSuspending(database, false, true, StreamRepositoryTask(0, playlistId, stagingId, type))
    }

    /** Inserts [list] as streams (mode 0) or categories (any other mode). */
    suspend fun insertAll(list: ArrayList<*>, mode: Int) {
        performSuspending(database, false, true, BulkInsertTask(this, list, mode))
    }

    suspend fun countRows(playlistId: String): Int =
        performSuspending(database, true, false, PlaylistTransaction(playlistId, 2)) as Int

    suspend fun deleteByPlaylist(playlistId: String) {
        performSuspending(database, false, true, PlaylistTransaction(playlistId, 0))
    }

    suspend fun deleteCategoriesByPlaylist(playlistId: String) {
        performSuspending(database, false, true, PlaylistTransaction(playlistId, 1))
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun page(playlistId: String, type: String, limit: Int): List<StreamEntity> =
        performSuspending(database, true, false, StreamListQuery(limit, 2, playlistId, type)) as List<StreamEntity>

    @Suppress("UNCHECKED_CAST")
    suspend fun search(playlistId: String, pattern: String, limit: Int): List<StreamEntity> =
        performSuspending(database, true, false, StreamListQuery(limit, 0, playlistId, pattern)) as List<StreamEntity>

    /**
     * Unlike page, this query filters on a single category_id and binds limit as the fourth
     * parameter inside StreamQuery.itemsPage.
     */
    suspend fun pageByCategory(playlistId: String, type: String, categoryId: String, limit: Int): List<StreamEntity> =
        performSuspending(database, true, false) { StreamQuery.itemsPage(it, playlistId, type, categoryId, limit) }

    /** Streams whose category is not stored (the "others" shelf), in position order. */
    @Suppress("UNCHECKED_CAST")
    suspend fun pageAll(playlistId: String, type: String, limit: Int): List<StreamEntity> =
        performSuspending(database, true, false, StreamListQuery(limit, 1, playlistId, type)) as List<StreamEntity>

    @Suppress("UNCHECKED_CAST")
    suspend fun categories(playlistId: String, type: String): List<CategoryEntity> =
        performSuspending(database, true, false, CategoryQuery(4, playlistId, type)) as List<CategoryEntity>

    @Suppress("UNCHECKED_CAST")
    suspend fun categoryTotals(playlistId: String, type: String): List<CategoryCount> =
        performSuspending(database, true, false, CategoryQuery(5, playlistId, type)) as List<CategoryCount>

    suspend fun byId(playlistId: String, type: String, id: String): StreamEntity? =
        performSuspending(database, true, false, StreamRepositoryTask(1, playlistId, type, id)) as StreamEntity?

    suspend fun count(playlistId: String, type: String): Int =
        performSuspending(database, true, false, CategoryQuery(0, playlistId, type)) as Int

    suspend fun countUncategorized(playlistId: String, type: String): Int =
        performSuspending(database, true, false, CategoryQuery(3, playlistId, type)) as Int

    /**
     * Builds one placeholder per id, so ids [a, b] give id IN (?,?) ORDER BY position, with a and
     * b bound to parameters 3 and 4 after playlist_id and type.
     */
    suspend fun byIds(playlistId: String, type: String, ids: List<String>): List<StreamEntity> {
        val sql = "SELECT * FROM streams WHERE playlist_id = ? AND type = ? AND id IN (" +
            ids.joinToString(",") { "?" } + ") ORDER BY position"
        return performSuspending(database, true, false) {
            StreamQuery.channelsInCategories(it, sql, playlistId, type, ids)
        }
    }
}
