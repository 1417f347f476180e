package app.model

/** How a shelf draws its cards: portrait posters or wide stills. */
enum class ContentStyle {
    POSTER,
    STILL,
}
