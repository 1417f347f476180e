/*
 * Runs a small HTTP server on the local network through which a phone sends login details to this
 * device. PairingSessionStarter sets up the socket, token, expiry and jobs, and each of the
 * phone's requests reaches handleClient. handleClient parses one request by hand, checks the token
 * against the current one and its expiry, and replies with a page built by AppUtils. A complete
 * submit with a valid token is answered first and then reported through onApproved. close clears
 * the token, so later requests fail the check until a new session starts.
 */
package pairing

import android.content.Context
import android.view.View
import app.web.AppUtils
import com.cytavex.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.SecureRandom

/**
 * Owner of one phone-pairing session: holds the server socket, token and jobs that
 * [PairingSessionStarter] sets up, and serves the phone's requests in [handleClient].
 */
class PairingSession(val context: Context) {
    val random = SecureRandom()
    /** IO threads, because accept() and the client sockets block. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Non-null only while a session is running; close resets it.
     */
    var serverSocket: ServerSocket? = null
    /**
     * The token a request must present. While it is null, every /pair and /submit request gets
     * 403.
     */
    var token: String? = null
    /**
     * Epoch milliseconds. A token is accepted only while the current time is strictly below this.
     */
    var expiresAt = 0L
    var session: Session? = null
    var acceptJob: Job? = null
    var expiryJob: Job? = null

    /** Called once the session ran out (see [ExpiryTimer]). */
    var onExpired: (() -> Unit)? = null

    /** Called with the credentials of every valid submit from the phone, on an IO thread. */
    var onApproved: ((PairedCredentials) -> Unit)? = null

    /**
     * Read once at construction, so a later change of locale or layout direction doesn't reach the
     * page. The first configured locale gives the page's language tag.
     */
    val labels: PairingPageText = context.resources.let { res ->
        PairingPageText(
            languageTag = res.configuration.locales[0].toLanguageTag(),
            isRtl = res.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL,
            appName = res.getString(R.string.app_name),
            title = res.getString(R.string.pairing_page_title),
            subtitle = res.getString(R.string.pairing_page_subtitle),
            nameLabel = res.getString(R.string.pairing_page_name_label),
            nameHint = res.getString(R.string.pairing_page_name_hint),
            serverLabel = res.getString(R.string.pairing_page_server_label),
            serverHint = res.getString(R.string.pairing_page_server_hint),
            usernameLabel = res.getString(R.string.pairing_page_username_label),
            passwordLabel = res.getString(R.string.pairing_page_password_label),
            sendLabel = res.getString(R.string.pairing_page_send),
            incomplete = res.getString(R.string.pairing_page_incomplete),
            privateNote = res.getString(R.string.pairing_page_private_note),
            sentTitle = res.getString(R.string.pairing_page_sent_title),
            sentBody = res.getString(R.string.pairing_page_sent_body),
            expiredTitle = res.getString(R.string.pairing_page_expired_title),
            expiredBody = res.getString(R.string.pairing_page_expired_body),
        )
    }

    /** Starts a new session (ending any earlier one); null when there is no LAN address or socket. */
    suspend fun loadSession(): Session? = withContext(Dispatchers.IO) { PairingSessionStarter(this@PairingSession).start() }

    /** Ends the session: both jobs, the socket, the session and its token. */
    fun close() {
        // The jobs are cancelled before the socket closes. runCatching drops any exception thrown
        // while closing, so close still clears the rest.
        acceptJob?.cancel()
        expiryJob?.cancel()
        acceptJob = null
        expiryJob = null
        runCatching { serverSocket?.close() }
        serverSocket = null
        // With the token cleared, isValid fails for requests that are still being served.
        session = null
        token = null
    }

    /** Serves one HTTP/1.x request: the form page, a submit, or 404; then closes the socket. */
    fun handleClient(socket: Socket) {
        // Bytes are read straight from the socket with no buffering reader, so the body bytes
        // after the headers stay in the stream for the submit branch.
        val input = socket.getInputStream()
        // A connection that ends before sending anything is closed without a response.
        val requestLine = readLine(input) ?: return socket.close()
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine(input) ?: break
            // A blank line ends the headers; end of stream also ends the loop.
            if (line.isEmpty()) break
            val i = line.indexOf(':')
            // Names are lowercased, so content-length matches in any case. Lines without a colon,
            // or starting with one, are skipped, and a repeated header keeps its last value.
            if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
        }
        // For example, "GET /pair?t=abc HTTP/1.1" gives method GET, path /pair and query {t=abc}.
        // A missing method becomes "" and matches no branch; a missing target becomes "/".
        val parts = requestLine.split(' ')
        val method = parts.getOrElse(0) { "" }
        val target = parts.getOrElse(1) { "/" }
        val path = target.substringBefore('?')
        val query = parseForm(target.substringAfter('?', ""))

        when {
            method == "GET" && path == "/pair" -> {
                val t = query["t"].orEmpty()
                if (isValid(t)) respond(socket, 200, AppUtils.formPage(labels, t, null))
                else respond(socket, 403, AppUtils.errorPage(labels))
            }
            method == "POST" && path == "/submit" -> {
                // A missing or non-numeric Content-Length counts as 0. The form is then empty, and
                // its empty token fails the check.
                val length = headers["content-length"]?.toIntOrNull() ?: 0
                val body = ByteArray(length)
                var read = 0
                // One read may return only part of the body, hence the loop. If the stream ends
                // early, the form is parsed from the bytes that did arrive.
                while (read < length) {
                    val n = input.read(body, read, length - read)
                    if (n < 0) break
                    read += n
                }
                val form = parseForm(String(body, 0, read, Charsets.UTF_8))
                val t = form["token"].orEmpty()
                // The token is checked before any field, so a wrong or expired token gets 403
                // whatever else was sent.
                if (!isValid(t)) {
                    respond(socket, 403, AppUtils.errorPage(labels))
                    return
                }
                val name = form["name"].orEmpty().trim()
                val username = form["username"].orEmpty().trim()
                // An empty password becomes null, while an empty name stays an empty string.
                val password = form["password"]?.takeIf { it.isNotEmpty() }
                val server = form["server"].orEmpty().trim()
                // The login needs the server and username; name and password may be left blank.
                if (server.isEmpty() || username.isEmpty()) {
                    // The form is shown again with the same token and the incomplete message,
                    // still with status 200.
                    respond(socket, 200, AppUtils.formPage(labels, t, labels.incomplete))
                    return
                }
                // The phone's page is sent and the socket closed before onApproved runs, so a slow
                // callback doesn't delay the reply. The callback runs on this same thread.
                respond(socket, 200, AppUtils.successPage(labels))
                onApproved?.invoke(PairedCredentials(name, username, password, server))
            }
            else -> respond(socket, 404, "")
        }
    }

    private fun isValid(t: String): Boolean {
        // With no token, nothing is valid.
        val current = token ?: return false
        // Example: with expiresAt 1000, a request at 999 passes and one at 1000 fails.
        return t == current && System.currentTimeMillis() < expiresAt
    }

    private fun respond(socket: Socket, code: Int, html: String) {
        val body = html.toByteArray(Charsets.UTF_8)
        // Any code other than 200 and 403, including 404, gets the reason "Not Found".
        val reason = when (code) { 200 -> "OK"; 403 -> "Forbidden"; else -> "Not Found" }
        // Content-Length counts UTF-8 bytes, not characters: "é" is one character but two bytes.
        val head = "HTTP/1.1 $code $reason\r\n" +
            "Content-Type: text/html; charset=utf-8\r\n" +
            "Content-Length: ${body.size}\r\n" +
            "Connection: close\r\n\r\n"
        socket.getOutputStream().apply {
            // The head is plain ASCII, so ISO-8859-1 writes exactly one byte per character.
            write(head.toByteArray(Charsets.ISO_8859_1))
            write(body)
            flush()
        }
        // Every response ends the connection, as its Connection: close header says.
        socket.close()
    }

    /** One header line without its CRLF, or null at the end of the stream. */
    private fun readLine(input: InputStream): String? {
        // Each byte becomes one char, so header bytes above 127 come out as ISO-8859-1 characters,
        // not decoded UTF-8.
        val out = StringBuilder()
        while (true) {
            val c = input.read()
            // At end of stream, a partial line is still returned; only an empty one gives null.
            if (c < 0) return if (out.isEmpty()) null else out.toString()
            if (c == '\n'.code) return out.toString().trimEnd('\r')
            out.append(c.toChar())
        }
    }

    private fun parseForm(text: String): Map<String, String> {
        val out = HashMap<String, String>()
        // Example: "token=a%20b&name=J+D&&x" gives token "a b", name "J D" and x "". URLDecoder
        // turns + into a space, empty pairs are skipped, and a key without = gets an empty value.
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            // A repeated key keeps its last value. A malformed percent escape makes URLDecoder
            // throw IllegalArgumentException, which propagates out of handleClient.
            out[key] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
        return out
    }
}
