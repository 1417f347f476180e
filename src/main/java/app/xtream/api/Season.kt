package app.xtream.api

/** A season and its episodes. */
data class Season(val number: String, val episodes: ArrayList<M3uChannel>)
