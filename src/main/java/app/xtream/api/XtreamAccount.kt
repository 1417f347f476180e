package app.xtream.api

/** The credentials for one Xtream account. */
data class XtreamAccount(
    val serverUrl: String,
    val username: String,
    val password: String,
)
