/*
 * Keeps an in-memory log of recent playback events, with appends synchronized on this object.
 */
package app.player

import java.text.SimpleDateFormat
import java.util.Locale

internal object EventLog {

	private const val MAX = 120

	private val log = ArrayDeque<LogEntry>(MAX)

	@Synchronized
	fun log(playerType: PlaybackEngine?, message: String) {
		// At 120 entries the oldest is dropped before appending, so the size never exceeds 120.
		if (log.size >= MAX) log.removeFirst()
		log.addLast(LogEntry(System.currentTimeMillis(), playerType, message))
	}

	private val formatter = SimpleDateFormat("HH:mm:ss", Locale.US)
}
