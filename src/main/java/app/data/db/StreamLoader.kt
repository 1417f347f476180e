/*
 * Turns one season's episode array from a series JSON object into a Season of ContentItem entries.
 * It returns null when the key is absent or when no episode survives. Each entry needs a non-blank
 * id. Its title is cleaned of a repeated series name and of TitleNormalizer patterns, and its play
 * URL is built from the owning account's server, credentials, id and container extension.
 */
package app.data.db

import app.core.TextDecoder
import app.model.ContentItem
import app.model.ContentType
import app.xtream.api.Season
import app.xtream.api.TitleNormalizer
import app.xtream.api.UrlNormalizer
import app.xtream.api.XtreamAccount
import org.json.JSONObject

/** Builds a [Season] from the episode list stored under a season key. */
internal object StreamLoader {
    fun episodesToSeason(
        seasonKey: String,
        episodesJson: JSONObject,
        decoder: TextDecoder,
        ownerSeries: XtreamAccount,
        ownerSeriesTitle: String?,
    ): Season? {
        val arr = episodesJson.optJSONArray(seasonKey) ?: return null
        // Entries that are not JSON objects, or whose id is missing or blank, are dropped by
        // mapNotNull rather than failing the whole season.
        val episodes = (0 until arr.length()).mapNotNull { j ->
            arr.optJSONObject(j)?.let { ep ->
                val id = ep.optString("id", "").takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val info = ep.optJSONObject("info")
                val episodeNum = ep.optInt("episode_num", 0)
                // A blank or missing extension falls back to mp4, so id 123 gives a URL ending in
                // /123.mp4.
                val containerExtension = ep.optString("container_extension", "").takeIf { it.isNotBlank() } ?: "mp4"
                val stripPattern = TitleNormalizer.episodePattern
                // optString returns an empty string for a missing title, which leaves cleanTitle
                // null and the name empty.
                val cleanTitle: String? = ep.optString("title").trim().takeIf { it.isNotEmpty() }?.let { raw ->
                    var s = raw
                    if (!ownerSeriesTitle.isNullOrBlank()) {
                        val seriesTitle = ownerSeriesTitle.trim()
                        val seriesTitleNoYear = seriesTitle.replace(TitleNormalizer.yearSuffixPattern, "")
                        // The full title is tried before the one without a year suffix; for series
                        // Show and title show S01E02 Pilot, the case-insensitive match leaves
                        // S01E02 Pilot.
                        val prefixStripped = listOf(seriesTitle, seriesTitleNoYear)
                            .filter { it.isNotEmpty() }
                            .firstNotNullOfOrNull { prefix ->
                                if (s.startsWith(prefix, ignoreCase = true)) s.substring(prefix.length).trim()
                                else null
                            }
                        if (prefixStripped != null) {
                            s = prefixStripped
                        } else {
                            // Drop a leading series name that sits before the season/episode marker.
                            val marker = TitleNormalizer.seasonEpisodePattern.find(s)
                            // Runs only when text precedes the marker. That text is dropped only
                            // if, after normalizeTitle, it equals the series title or holds it as
                            // its whole first or last word.
                            if (marker != null && marker.range.first != 0) {
                                val prefix = s.substring(0, marker.range.first)
                                val normalizedPrefix = TitleNormalizer.normalizeTitle(prefix)
                                val normalizedTitle = TitleNormalizer.normalizeTitle(seriesTitleNoYear)
                                if (normalizedPrefix.isNotEmpty() && normalizedTitle.isNotEmpty() &&
                                    (normalizedPrefix == normalizedTitle || normalizedPrefix.endsWith(" $normalizedTitle") || normalizedPrefix.startsWith("$normalizedTitle "))) {
                                    s = s.substring(marker.range.first)
                                }
                            }
                        }
                    }
                    // Strip repeatedly until nothing changes or nothing is left.
                    var cleaned = s
                    while (true) {
                        // Each pass removes every stripPattern match and then a leading separator;
                        // a pass that empties the text stops the loop, and the result becomes null
                        // below.
                        cleaned = s.replace(stripPattern, "").replace(TitleNormalizer.leadingSeparatorPattern, "")
                        if (cleaned == s || cleaned.isEmpty()) break
                        s = cleaned
                    }
                    cleaned.trim().ifEmpty { null }
                }
                val name = cleanTitle ?: ""
                val episodeUrl = "${UrlNormalizer.normalizeUrl(
                    ownerSeries.serverUrl,
                )}/series/${ownerSeries.username}/${ownerSeries.password}/$id.$containerExtension"
                val poster = info?.optString("movie_image")?.let { decoder.decode(it) }
                val description = info?.optString("plot")?.let { decoder.decode(it) }
                // Zero, negative or missing episode numbers become null instead of 0.
                val epNum = episodeNum.takeIf { it > 0 }
                // Tries the three date keys in order and keeps the first whose decoded value is
                // not null.
                val date = listOf("air_date", "releasedate", "release_date")
                    .firstNotNullOfOrNull { key -> info?.optString(key)?.let { decoder.decode(it) } }

                ContentItem(
                    id = id,
                    name = name,
                    url = episodeUrl,
                    mediaType = ContentType.SERIES,
                    imageUrl = poster,
                    releaseDate = date,
                    description = description,
                    episodeNum = epNum,
                )
            }
        }
        return episodes.takeIf { it.isNotEmpty() }?.let { Season(seasonKey, it) }
    }
}
