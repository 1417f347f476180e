package app.xtream.client

import app.core.TextDecoder
import app.data.db.StreamLoader
import app.xtream.api.Details
import app.xtream.api.FetchSeriesDetail
import app.xtream.api.Season
import app.xtream.api.SeriesDetail
import app.xtream.api.XtreamAccount
import app.web.AppUtils.Companion.playerApiUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The Xtream Codes HTTP client: GETs `player_api.php` answers as JSON (a top-level array answer is
 * wrapped as `{"items": [...]}`) and turns `info`/`episodes` objects into [Details] and [Season]s.
 * A failed request gives null, with [lastError] (and [lastFailure], the exception if any) set.
 */
class XtreamClient(private val http: OkHttpClient = sharedClient) : TextDecoder {
    var lastError: String? = null
    var lastFailure: Throwable? = null

    suspend fun fetchJson(url: String): JSONObject? = withContext(Dispatchers.IO) {
        lastFailure = null
        try {
            http.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                if (!response.isSuccessful) {
                    lastError = "HTTP ${response.code}"
                    return@withContext null
                }
                val body = response.body?.string()?.trim().orEmpty()
                when {
                    body.startsWith("[") -> JSONObject().put("items", JSONArray(body))
                    body.startsWith("{") -> JSONObject(body)
                    else -> {
                        lastError = if (body.isEmpty()) "Empty response from server" else "Not a JSON response"
                        null
                    }
                }
            }
        } catch (e: Exception) {
            lastFailure = e
            lastError = e.message ?: e.javaClass.simpleName
            null
        }
    }

    /** Trimmed text; empty text and the literal "null" give null. */
    override fun decode(value: String): String? =
        value.trim().takeIf { it.isNotEmpty() && it != "null" }

    /** Title details from an Xtream `info` object; null when it carries none of them. */
    fun parseDetails(info: JSONObject): Details? {
        fun text(key: String): String? = if (info.isNull(key)) null else decode(info.optString(key))
        val details = Details(
            plot = text("plot") ?: text("description"),
            cast = text("cast") ?: text("actors"),
            director = text("director"),
            genre = text("genre"),
            rating = text("rating"),
            releaseDate = text("releasedate") ?: text("release_date") ?: text("releaseDate"),
            backdropUrl = info.optJSONArray("backdrop_path")?.optString(0)?.let { decode(it) },
        )
        return details.takeIf {
            listOf(it.plot, it.cast, it.director, it.genre, it.rating, it.releaseDate, it.backdropUrl).any { v -> v != null }
        }
    }

    fun parseSeason(episodes: JSONObject, account: XtreamAccount, key: String, title: String?): Season? =
        StreamLoader.episodesToSeason(key, episodes, this, account, title)

    /** `get_vod_info` details of one movie. */
    suspend fun getMovieDetails(id: String, account: XtreamAccount): Details? {
        val encoded = URLEncoder.encode(id, Charsets.UTF_8.name())
        val json = fetchJson(account.playerApiUrl("action=get_vod_info&vod_id=$encoded")) ?: return null
        return json.optJSONObject("info")?.let { parseDetails(it) }
    }

    /** `get_series_info` details and seasons of one series. */
    suspend fun getSeriesDetails(id: String, account: XtreamAccount, title: String?): SeriesDetail =
        FetchSeriesDetail(id, this, account, title)()

    companion object {
        val sharedClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
