package app.xtream.api

import java.net.URI

/**
 * URL normalization and server identity.
 *
 * A string compare is not enough to tell whether two base URLs point at the same
 * server. [serverKey] gives a stable, scheme-aware identity so servers compare correctly.
 */
object UrlNormalizer {

    /** Trim whitespace and trailing slashes, and ensure a scheme. */
    fun normalizeUrl(url: String): String {
        var u = url.trim().trimEnd('/')
        if (u.isEmpty()) return u
        // Any text containing "://" counts as having a scheme; the scheme itself is not checked.
        if ("://" !in u) u = "http://$u"
        return u
    }

    /**
     * Stable identity for a server: lowercased scheme + host + optional non-default
     * port + path prefix. Two URLs are "the same server" iff their non-empty keys are equal.
     * Falls back to the lowercased normalized URL when it has no parsable host.
     *
     * Examples:
     * - `http://example.com` → `http://example.com`
     * - `https://example.com:443` → `https://example.com`
     * - `HTTP://Example.COM:80` → `http://example.com`
     * - `example.com/api/` → `http://example.com/api`
     */
    fun serverKey(url: String): String {
        val norm = normalizeUrl(url)
        if (norm.isEmpty()) return ""
        // Unparsable or host-less URLs still get a key, compared as plain lowercased strings.
        val uri = runCatching { URI(norm) }.getOrNull() ?: return norm.lowercase()
        val host = uri.host?.lowercase() ?: return norm.lowercase()
        val scheme = uri.scheme?.lowercase() ?: "http"
        // Default ports are dropped, so ":80" on http and ":443" on https match the bare host.
        val port = uri.port
            .takeIf { it != -1 }
            ?.takeIf { !(it == 80 && scheme == "http") && !(it == 443 && scheme == "https") }
        val path = uri.rawPath?.trimEnd('/') ?: ""
        return "$scheme://$host${port?.let { ":$it" } ?: ""}$path"
    }

    /** Whether two base URLs identify the same server (see [serverKey]). */
    fun isSameServer(a: String, b: String): Boolean {
        val ka = serverKey(a)
        // Empty keys never match, so two blank URLs are not the same server.
        return ka.isNotEmpty() && ka == serverKey(b)
    }

    val streamTypes = listOf("live", "movie", "series")

}
