package pairing

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import app.data2.PlaylistStore
import app.login.PairingDialogFragment
import com.cytavex.tv.ApexApp
import com.cytavex.tv.R
import com.cytavex.tv.Stubs
import com.cytavex.tv.TestSession
import com.cytavex.tv.ui.MainActivity
import java.net.InetAddress
import java.net.Socket
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class PairingTest {

    @Before
    fun freshViewModelFactory() = TestSession.freshViewModelFactory()

    /** The phone's requests to the TV's pairing server: form, wrong token, missing fields, a valid submit that logs in. */
    @Test
    fun phoneFormReachesTheLoginForm() {
        val server = Stubs.xtream()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The TV's WiFi address is this machine's loopback.
        val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setInetAddress(InetAddress.getLoopbackAddress()) })

        activity.findViewById<View>(R.id.btnPair).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("pairing") as PairingDialogFragment
        // The link appears only after the pairing session has started, so it is awaited rather
        // than read right after the click.
        TestSession.await { dialog.binding!!.code.text.isNotEmpty() }
        // The shown code replaces the loading spinner and text.
        assertTrue(dialog.binding!!.progress.visibility == View.GONE && dialog.binding!!.status.text.isEmpty())
        val token = dialog.viewModel.token!!
        val port = dialog.viewModel.session!!.port
        assertEquals("http://127.0.0.1:$port/pair?t=$token", dialog.binding!!.code.text.toString())

        val form = http(port, "GET /pair?t=$token HTTP/1.1\r\nHost: tv\r\n\r\n")
        assertTrue(form, form.startsWith("HTTP/1.1 200") && "Sign in on your TV" in form && token in form)
        val expired = "This pairing link has expired"
        // Prefixing 0 or x gives a token that differs from the real one; GET and POST both have to
        // answer 403 with the expired page.
        assertTrue(http(port, "GET /pair?t=0$token HTTP/1.1\r\nHost: tv\r\n\r\n").let { it.startsWith("HTTP/1.1 403") && expired in it })
        assertTrue(submit(port, "x$token", server, "demo").let { it.startsWith("HTTP/1.1 403") && expired in it })
        // With an empty username the reply is still 200 but asks for input, and the TV's username
        // field must stay empty once the looper runs.
        assertTrue(submit(port, token, server, "").let { it.startsWith("HTTP/1.1 200") && "Please fill in the server address" in it })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", activity.findViewById<android.widget.TextView>(R.id.inputUsername).text.toString())

        assertTrue(submit(port, token, server, "demo").let { it.startsWith("HTTP/1.1 200") && "Sent to your TV" in it })
        // Waits for the home's catalogue sync to finish before the stored playlist is read.
        TestSession.awaitHome(activity)
        val playlist = PlaylistStore(activity).getActivePlaylist()!!
        assertEquals(listOf("Phone", "demo", "demo"), listOf(playlist.name, playlist.username, playlist.password))
        assertTrue(playlist.server, playlist.server.startsWith(server))
    }

    private fun submit(port: Int, token: String, server: String, username: String): String {
        // Only the server is URL-encoded; the token and the other fields go in raw, which relies
        // on them holding no characters that need escaping.
        val body = "token=$token&name=Phone&server=${URLEncoder.encode(server, "UTF-8")}&username=$username&password=demo"
        // body.length counts characters, which matches the byte count only while the body is
        // ASCII.
        return http(port, "POST /submit HTTP/1.1\r\nHost: tv\r\nContent-Type: application/x-www-form-urlencoded\r\n" +
            "Content-Length: ${body.length}\r\n\r\n$body")
    }

    /**
     * Reads until the server closes the connection, so each call returns one whole reply; the 10 s
     * read timeout makes a server that keeps the socket open fail the test instead of hanging it.
     */
    private fun http(port: Int, request: String): String = Socket("127.0.0.1", port).use {
        it.soTimeout = 10_000
        it.getOutputStream().write(request.toByteArray())
        it.getInputStream().readBytes().toString(Charsets.UTF_8)
    }
}
