package app.xtream.api

/** A series' details and its seasons. */
data class SeriesDetail(val details: Details?, val seasons: List<Season>)
