/*
 * Checks an Xtream account against its server and stores it as the active playlist. login
 * normalizes the server and trims the username, then fetches the account info. A fetch failure
 * becomes a LoginError based on the client's last exception, and an unauthorized account is
 * rejected. On success the account is merged with any saved playlist for the same server and
 * username, replaces that entry, and becomes active.
 */
package app.data

import android.content.Context
import app.data2.Playlist
import app.data2.PlaylistStore
import app.xtream.api.FetchAccountInfo
import app.xtream.api.UrlNormalizer
import app.xtream.api.XtreamAccount
import app.xtream.client.XtreamClient
import java.net.SocketTimeoutException
import java.util.UUID
import javax.net.ssl.SSLException

/** Why a login failed. */
enum class LoginError { AuthRejected, Unreachable, Timeout, TlsError }

sealed class LoginResponse {
    data class Success(val playlist: Playlist) : LoginResponse()
    data class Failure(val reason: LoginError) : LoginResponse()
}

/**
 * The login repository: checks an Xtream account on its server and saves it as the active playlist.
 */
class LoginRepository(context: Context) {
    private val appContext = context.applicationContext

    /**
     * The password is used exactly as typed, while the username and display name are trimmed.
     */
    suspend fun login(name: String, server: String, username: String, password: String): LoginResponse {
        val account = XtreamAccount(UrlNormalizer.normalizeUrl(server), username.trim(), password)
        val client = XtreamClient()
        // The error kind comes from client.lastFailure, not from the Result's exception. Anything
        // other than a timeout or a TLS error counts as Unreachable.
        val info = FetchAccountInfo(client, account)().getOrElse {
            return LoginResponse.Failure(
                when (client.lastFailure) {
                    is SocketTimeoutException -> LoginError.Timeout
                    is SSLException -> LoginError.TlsError
                    else -> LoginError.Unreachable
                },
            )
        }
        if (!info.authorized) return LoginResponse.Failure(LoginError.AuthRejected)

        val store = PlaylistStore(appContext)
        val playlists = store.getPlaylists()
        // Logging in again to the same account updates its entry instead of adding a second one.
        val existing = playlists.firstOrNull {
            UrlNormalizer.isSameServer(it.server, account.serverUrl) && it.username == account.username
        }
        // Logging in again keeps the old id and the provider fields. Only the name, server,
        // credentials and expiry are taken fresh. A new account gets a random UUID and no provider
        // data.
        val playlist = Playlist(
            id = existing?.id ?: UUID.randomUUID().toString(),
            name = name.trim(),
            server = account.serverUrl,
            username = account.username,
            password = account.password,
            code = existing?.code,
            providerName = existing?.providerName,
            providerLogo = existing?.providerLogo,
            daysLeftDirectory = existing?.daysLeftDirectory,
            serverExpirySeconds = info.expiresAtSeconds,
            colors = existing?.colors,
            hosts = existing?.hosts ?: emptyList(),
        )
        // Removing the entry with the same id before appending leaves one entry per account. The
        // saved playlist moves to the end of the list.
        store.savePlaylists(playlists.filterNot { it.id == playlist.id } + playlist, activeId = playlist.id)
        return LoginResponse.Success(playlist)
    }
}
