package app.xtream.api

/** Account metadata reported by the panel. */
data class ServerInfo(
    val authorized: Boolean,
    /** Expiry in epoch seconds, parsed from the `exp_date` string; null when
     *  that value is not a number. */
    val expiresAtSeconds: Long?,
    val isTrial: Boolean,
    val activeConnections: Int?,
    val maxConnections: Int?,
)
