package app.xtream.api

/** Outcome of probing a server, with its account info when available. */
data class ProbeResult(
    val outcome: ProbeOutcome,
    val info: ServerInfo?,
)
