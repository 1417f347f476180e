/*
 * Queries the player API with no action and maps its user_info object into a ServerInfo, reporting
 * problems as a failed Result rather than by throwing.
 */
package app.xtream.api

import app.xtream.client.XtreamClient
import app.xtream.url.playerApiUrl

/**
 * `invoke(): Result<ServerInfo>` — account/expiry/connections of the account.
 * Fails when the response is empty (with the client's last error, if any) or
 * carries no `user_info`.
 */
class FetchAccountInfo(
    private val client: XtreamClient,
    private val account: XtreamAccount,
) {
    suspend operator fun invoke(): Result<ServerInfo> {
        // Cleared first so that a stale error left by an earlier call is not reported as this
        // request's failure.
        client.lastError = null
        val json = client.fetchJson(account.playerApiUrl(""))
            ?: return Result.failure(Exception(client.lastError ?: "Empty response from server"))
        val userInfo = json.optJSONObject("user_info")
            ?: return Result.failure(Exception("Not an Xtream server"))
        // auth may be a JSON boolean, number or string, so true, 1 and "1" all become "1"; a
        // missing value counts as "0".
        val authStr = when (val auth = userInfo.opt("auth")) {
            is Boolean -> if (auth) "1" else "0"
            null -> "0"
            else -> auth.toString()
        }
        // Non-numeric counts or expiry become null, for example active_cons "" gives null.
        return Result.success(
            ServerInfo(
                authorized = authStr == "1" && !userInfo.optString("status").equals("Disabled", ignoreCase = true),
                expiresAtSeconds = userInfo.optString("exp_date", "").toLongOrNull(),
                isTrial = userInfo.optString("is_trial", "0") == "1",
                activeConnections = userInfo.optString("active_cons", "").toIntOrNull(),
                maxConnections = userInfo.optString("max_connections", "").toIntOrNull(),
            )
        )
    }
}
