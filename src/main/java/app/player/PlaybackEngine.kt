package app.player

/**
 * The playback backends; stored by name in the "apex.playback" preferences under "engine".
 * The order matters: ordinal 0 is EXO and 1 is MPV.
 */
enum class PlaybackEngine { EXO, MPV }
