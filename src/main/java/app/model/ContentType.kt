package app.model

/** The three kinds of content in an Xtream catalogue. */
enum class ContentType { LIVE, MOVIE, SERIES }
