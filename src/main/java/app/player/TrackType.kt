package app.player

/** The kind of a selectable [Track]. */
enum class TrackType { AUDIO, SUBTITLE }
