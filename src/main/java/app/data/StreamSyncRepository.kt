package app.data

import android.content.Context
import androidx.room.Room
import app.data2.PlaylistStore
import app.model.Category
import app.model.ContentItem
import app.model.ContentType
import app.xtream.api.XtreamAccount
import com.cytavex.tv.data.db.CatalogueDb
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * On-device stream catalogue backed by Room. Every read is scoped to the active playlist.
 *
 * Read model:
 *   [getCount] / [getStreamsFor]
 *   [getPlaylistItem] — resolve a single stored item to its [ContentItem].
 *
 * Refresh model:
 *   [refreshWithStamp] syncs the active playlist and stamps the sync time per playlist.
 */
class StreamSyncRepository(context: Context) {

    private val appContext = context.applicationContext
    private val playlistStore = PlaylistStore(appContext)
    /**
     * Double-checked creation under a lock on CatalogueDb, so all repositories share one Room
     * database even when built on several threads at once.
     */
    val streamDao = (CatalogueDb.instance ?: synchronized(CatalogueDb::class.java) {
        CatalogueDb.instance ?: Room.databaseBuilder(
            appContext.applicationContext,
            CatalogueDb::class.java,
            "catalogue.db",
        ).fallbackToDestructiveMigration(true).build().also { CatalogueDb.instance = it }
    }).catalogueDao()

    /** Per-playlist "last synced at" (millis). */
    private val syncPrefs =
        appContext.getSharedPreferences("catalogue_sync", Context.MODE_PRIVATE)

    /**
     * Refresh the on-device catalogue from the active playlist, skipping the sync when the
     * cache is younger than [MAX_SYNC_AGE_MS] and not `force`. Returns true when the active
     * playlist has stored rows afterwards. No-op (false) without an active playlist or credentials.
     */
    suspend fun refreshWithStamp(
        force: Boolean = false,
        onProgress: (ContentType, Int) -> Any? = { _, _ -> },
    ): Boolean {
        // Both the credentials and the playlist id are required; if either is missing, nothing is
        // synced or stamped.
        val creds = playlistStore.getActiveCredentials() ?: return false
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return false
        // Fresh-cache fast path: reuse the existing catalogue without syncing.
        if (!force && isSyncFresh(playlistId)) return true

        return syncMutex.withLock {
            // Checked again under the lock because another caller may have finished a sync while
            // this one waited, which saves a second full download.
            if (!force && isSyncFresh(playlistId)) return@withLock true

            val streamSync = StreamSync(streamDao)
            val stored = streamSync.sync(creds, playlistId, onProgress)

            // Incomplete sync: retry once with the fallback account when it belongs to this playlist.
            val finalStored = if (stored >= StreamSync.STEPS.size) {
                stored
            } else {
                // The fallback account is used only when its id matches this playlist, so another
                // playlist's rows never land under this playlist id.
                val fallback = PlaylistLookup.fetch(appContext, SyncStatus.FAILED)
                if (fallback != null && fallback.id == playlistId) {
                    streamSync.sync(
                        XtreamAccount(fallback.server, fallback.username, fallback.password),
                        playlistId,
                        onProgress,
                    )
                } else {
                    stored
                }
            }
            // The live row count decides whether the playlist has content.
            val hasRows = streamDao.countRows(playlistId) > 0
            // Worked stamp for the fallback branch: with MAX_SYNC_AGE_MS at 43,200,000 ms, the
            // stamp is now − 43,200,000 + 1,800,000, so isSyncFresh sees an age of 41,400,000 ms
            // and treats the cache as fresh for 30 more minutes.
            val fresh = if (finalStored > 0) {
                System.currentTimeMillis()
            } else if (hasRows) {
                // Rows on disk but nothing stored by this sync: stamp so the cache expires in 30 minutes.
                System.currentTimeMillis() - MAX_SYNC_AGE_MS + 30 * 60_000L
            } else null
            // With no stamp written, an earlier stamp stays in place; since no rows exist,
            // isSyncFresh still returns false.
            if (fresh != null) syncPrefs.edit().putLong(playlistId, fresh).apply()
            // This reports whether rows are on disk, not whether this sync stored any, so rows
            // kept from an earlier sync still count as success.
            hasRows
        }
    }

    /** True only if `playlistId` has cached rows and was synced within [MAX_SYNC_AGE_MS]. */
    private suspend fun isSyncFresh(playlistId: String): Boolean {
        // A stamp alone is not enough: once the rows are cleared the playlist is stale again and
        // will sync.
        if (streamDao.countRows(playlistId) == 0) return false
        val last = syncPrefs.getLong(playlistId, 0L)
        // 0 is the default for a missing stamp, so a playlist that was never stamped is never
        // fresh.
        return last > 0 && System.currentTimeMillis() - last < MAX_SYNC_AGE_MS
    }

    /** Ids of the playlists with a sync stamp, that is with a stored catalogue. */
    fun syncedPlaylistIds(): Set<String> = syncPrefs.all.keys

    /** Remove one playlist's stored catalogue, its staging copy and its sync stamp. */
    suspend fun clearPlaylist(playlistId: String) {
        streamDao.deleteByPlaylist(playlistId)
        streamDao.deleteCategoriesByPlaylist(playlistId)
        // The staging copy lives under the playlist id plus " staging", so it needs its own
        // delete.
        streamDao.deleteByPlaylist("$playlistId staging")
        syncPrefs.edit().remove(playlistId).apply()
    }

    /** One page of [type] streams from the active playlist. */
    suspend fun getStreamsOfType(type: ContentType, limit: Int): List<ContentItem> {
        val creds = playlistStore.getActiveCredentials() ?: return emptyList()
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return emptyList()
        return streamDao.page(playlistId, type.name, limit).toContentItems(creds)
    }

    /**
     * Case-insensitive substring search in the active playlist. LIKE wildcards in the query are
     * escaped with '!' so the text is matched literally.
     */
    suspend fun searchStreams(query: String, limit: Int): List<ContentItem> {
        val needle = query.trim().lowercase()
        if (needle.isEmpty()) return emptyList()
        val creds = playlistStore.getActiveCredentials() ?: return emptyList()
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return emptyList()
        // '!' is escaped first so the escapes added for '%' and '_' are not doubled; "50%_off"
        // becomes "%50!%!_off%".
        val pattern = "%" + needle.replace("!", "!!").replace("%", "!%").replace("_", "!_") + "%"
        return streamDao.search(playlistId, pattern, limit).toContentItems(creds)
    }

    /** One page of [type] streams, limited to [categoryId] when it is given. */
    suspend fun getStreamsFor(type: ContentType, categoryId: String?, limit: Int): List<ContentItem> {
        val creds = playlistStore.getActiveCredentials() ?: return emptyList()
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return emptyList()
        val rows = if (categoryId != null) {
            streamDao.pageByCategory(playlistId, type.name, categoryId, limit)
        } else {
            streamDao.pageAll(playlistId, type.name, limit)
        }
        return rows.toContentItems(creds)
    }

    /** Stored categories for [type] in the active playlist; an unknown stored type falls back to LIVE. */
    suspend fun getCategories(type: ContentType): List<Category> {
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return emptyList()
        return streamDao.categories(playlistId, type.name).map {
            Category(
                id = it.id,
                name = it.name,
                type = runCatching { ContentType.valueOf(it.type) }.getOrDefault(ContentType.LIVE),
            )
        }
    }

    /** Stored total per category (categoryId → total) for [type] in the active playlist. */
    suspend fun getCategoryCounts(type: ContentType): Map<String, Int> {
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return emptyMap()
        return streamDao.categoryTotals(playlistId, type.name)
            .associate { it.categoryId.orEmpty() to it.total }
    }

    /** Resolve a single stream id to its playable [ContentItem]; null if it is no longer stored. */
    suspend fun getPlaylistItem(type: ContentType, streamId: String): ContentItem? {
        val creds = playlistStore.getActiveCredentials() ?: return null
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return null
        return streamDao.byId(playlistId, type.name, streamId)?.toContentItem(creds)
    }

    /** Stored row count for [type] in the active playlist; 0 without an active playlist. */
    suspend fun getCount(type: ContentType): Int {
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return 0
        return streamDao.count(playlistId, type.name)
    }

    /**
     * Resolve a batch of stream ids into [ContentItem]s in one query, ordered by position.
     * Duplicate ids are queried once; ids that are no longer stored are dropped.
     */
    suspend fun getStreamsByIds(type: ContentType, ids: List<String>): List<ContentItem> {
        if (ids.isEmpty()) return emptyList()
        val creds = playlistStore.getActiveCredentials() ?: return emptyList()
        val playlistId = playlistStore.getActivePlaylist()?.id ?: return emptyList()
        return streamDao.byIds(playlistId, type.name, ids.distinct()).toContentItems(creds)
    }

    private companion object {
        /** Serialises catalogue syncs across all repository instances. */
        val syncMutex = Mutex()

        /** Cached catalogue lifetime: 12 hours. */
        const val MAX_SYNC_AGE_MS = 12 * 60 * 60_000L
    }
}
