/*
 * Value type for one stream's engine and media properties; codecs may be null.
 */
package app.player

data class StreamInfo(
	val engine: PlaybackEngine,
	val videoCodec: String?,
	val audioCodec: String?,
	@JvmField
	val width: Int,
	@JvmField
	val height: Int,
	val frameRate: Float,
	val bitrate: Long
)
