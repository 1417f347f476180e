package app.model

/** How a shelf draws its cards: portrait posters or wide stills. */
enum class ContentStyle {
    POSTER,
    STILL;

    companion object {
        @JvmField val CARD_PORTRAIT = POSTER
        @JvmField val CARD_WIDE = STILL
    }
}
