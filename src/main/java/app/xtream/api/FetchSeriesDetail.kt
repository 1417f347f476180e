package app.xtream.api

import app.xtream.client.XtreamClient
import app.xtream.url.playerApiUrl
import java.net.URLEncoder

/**
 * `invoke(): SeriesDetail` — series info + its seasons. Without a response both
 * are empty. The `episodes` keys are sorted numerically (non-numeric keys last),
 * each key is turned into a season, and keys yielding no season are skipped.
 */
class FetchSeriesDetail(
    private val seriesId: String,
    private val client: XtreamClient,
    private val account: XtreamAccount,
    private val seriesTitle: String?,
) {
    suspend operator fun invoke(): SeriesDetail {
        // The id is URL-encoded so characters like & or spaces cannot break the query.
        val encoded = URLEncoder.encode(seriesId, Charsets.UTF_8.name())
        val json = client.fetchJson(account.playerApiUrl("action=get_series_info&series_id=$encoded"))
            ?: return SeriesDetail(details = null, seasons = emptyList())

        val details = json.optJSONObject("info")?.let { client.parseDetails(it) }
        // Details are still returned when episodes are missing.
        val episodes = json.optJSONObject("episodes")
            ?: return SeriesDetail(details = details, seasons = emptyList())
        // The numeric sort puts season "10" after "2"; a plain string sort would put it before.
        val seasons = episodes.keys().asSequence()
            .sortedWith(SortComparator(0))
            .mapNotNull { key -> client.parseSeason(episodes, account, key, seriesTitle) }
            .toList()

        return SeriesDetail(details = details, seasons = seasons)
    }
}
