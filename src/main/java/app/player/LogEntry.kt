/*
 * Timestamped log message, optionally tied to an engine, printed with all fields.
 */
package app.player

data class LogEntry(
    val timestamp: Long,
    val engine: PlaybackEngine?,
    val message: String,
) {
    override fun toString(): String =
        "Entry(timestamp=$timestamp, engine=$engine, message=$message)"
}
