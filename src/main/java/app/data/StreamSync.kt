package app.data

import androidx.room.util.performInTransactionSuspending
import app.data.db.CategoryEntity
import app.data.db.PlaylistDao
import app.data.db.StreamEntity
import app.model.ContentType
import app.web.AppUtils.Companion.playerApiUrl
import app.xtream.api.FetchCategories
import app.xtream.api.XtreamAccount
import app.xtream.client.XtreamClient
import org.json.JSONObject

/**
 * Downloads one playlist's catalogue from `player_api.php`: per type in [STEPS], its categories and
 * streams. The streams are written under "<id> staging" first and then swapped in, in one
 * transaction with the type's categories, so a failed download leaves the stored type as it was.
 */
class StreamSync(private val dao: PlaylistDao) {
    private val client = XtreamClient()

    /** Returns the number of steps (types) stored; reports (type, stored count) after each. */
    suspend fun sync(account: XtreamAccount, playlistId: String, onProgress: (ContentType, Int) -> Any?): Int {
        val staging = "$playlistId staging"
        // Leftovers of an interrupted sync.
        dao.deleteByPlaylist(staging)
        var stored = 0
        for (type in STEPS) {
            val apiType = when (type) {
                ContentType.LIVE -> "live"
                ContentType.MOVIE -> "vod"
                ContentType.SERIES -> "series"
            }
            val categories = FetchCategories(client, account, apiType, type)()
            val action = if (type == ContentType.SERIES) "get_series" else "get_${apiType}_streams"
            val json = client.fetchJson(account.playerApiUrl("action=$action")) ?: continue
            val arr = json.optJSONArray("items") ?: continue
            val categoryNames = categories.associate { it.id to it.name }
            val rows = ArrayList<StreamEntity>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val id = text(o, if (type == ContentType.SERIES) "series_id" else "stream_id") ?: continue
                val name = (text(o, "name") ?: "").replace('\u00A0', ' ').trim()
                val categoryId = text(o, "category_id")
                rows.add(
                    StreamEntity(
                        playlistId = staging,
                        type = type.name,
                        id = id,
                        position = i,
                        name = name,
                        nameLower = name.lowercase(),
                        categoryId = categoryId,
                        categoryName = categoryId?.let { categoryNames[it] },
                        imageUrl = text(o, "stream_icon") ?: text(o, "cover"),
                        rating = text(o, "rating"),
                        year = text(o, "year"),
                        releaseDate = text(o, "releaseDate") ?: text(o, "releasedate") ?: text(o, "release_date"),
                        addedAt = (text(o, "added") ?: text(o, "last_modified"))?.toLongOrNull(),
                        container = text(o, "container_extension") ?: when (type) {
                            ContentType.LIVE -> "ts"
                            ContentType.MOVIE -> "mp4"
                            ContentType.SERIES -> ""
                        },
                    ),
                )
            }
            dao.insertAll(rows, 0)
            val categoryRows = ArrayList<CategoryEntity>()
            categories.forEachIndexed { i, c -> categoryRows.add(CategoryEntity(playlistId, type.name, c.id, i, c.name)) }
            performInTransactionSuspending(dao.database) {
                dao.swapInStaging(staging, type.name, playlistId)
                dao.insertAll(categoryRows, 1)
            }
            stored++
            onProgress(type, rows.size)
        }
        return stored
    }

    /** A JSON field as trimmed text; absent, null and blank values give null. */
    private fun text(o: JSONObject, key: String): String? =
        if (o.isNull(key)) null else o.optString(key).trim().takeIf { it.isNotEmpty() }

    companion object {
        val STEPS = listOf(ContentType.LIVE, ContentType.MOVIE, ContentType.SERIES)
    }
}
