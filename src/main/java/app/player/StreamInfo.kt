package app.player

/**
 * Stream details, tagged with the PlaybackEngine they belong to.
 */
internal data class StreamInfo(
	val engine: PlaybackEngine,
	val videoCodec: String?,
	val audioCodec: String?,
	val width: Int,
	val height: Int,
	val frameRate: Float,
	val bitrate: Long
)
