/*
 * Value type for one selectable track, with nullable language and selection state.
 */
package app.player

data class Track(
	val id: String,
	val kind: TrackType,
	val label: String,
	val language: String?,
	val selected: Boolean
)
