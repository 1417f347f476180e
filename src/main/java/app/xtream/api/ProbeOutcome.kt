package app.xtream.api

/** How probing a server ended. */
enum class ProbeOutcome { OK, AUTH_REJECTED, UNREACHABLE, TIMEOUT, TLS_ERROR, NOT_XTREAM }
