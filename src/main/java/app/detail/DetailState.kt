/*
 * Immutable detail-screen state; selectedEpisodes is empty when selectedSeason is outside seasons,
 * such as index 2 with two seasons.
 */
package app.detail

import app.xtream.api.Details
import app.xtream.api.Season
import app.model.ContentItem

data class DetailState(
    val loading: Boolean = true,
    val details: Details? = null,
    val seasons: List<Season> = emptyList(),
    val selectedSeason: Int = 0,
) {
    val selectedEpisodes: List<ContentItem>
        get() = seasons.getOrNull(selectedSeason)?.episodes.orEmpty()
}
