package app.xtream.api

/** Descriptive fields of a title. Absent fields stay null. */
data class Details(
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val rating: String?,
    val releaseDate: String?,
    val backdropUrl: String?,
)
