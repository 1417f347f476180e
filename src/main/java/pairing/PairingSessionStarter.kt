/*
 * Starts a same-network pairing session: it tears down any earlier session, finds an IPv4 LAN
 * address, opens a listening socket on a free port and builds a URL that carries a fresh random
 * token. The URL is drawn into a 512×512 QR bitmap. The socket, token, expiry and session are then
 * stored on the shared owner before the accept loop and the five-minute expiry timer are launched
 * on the owner's scope.
 */
package pairing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.wifi.WifiManager
import android.text.format.Formatter
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.launch
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.util.EnumMap

/** Same-WiFi QR pairing: [start] opens a small HTTP server on the LAN, renders its URL
 * as a QR code and returns the resulting [Session]. Returns null if there is no LAN
 * address to pair over or no socket could be opened. */
internal class PairingSessionStarter(
    private val owner: PairingSession
) {
    fun start(): Session? {
        // Whatever an earlier session left behind is closed before a new socket and token are
        // created.
        owner.close()
        val wifi = owner.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // Prefer the WiFi address, else the first non-loopback address of an interface
        val lan = wifi?.let { manager ->
            runCatching {
                // A WiFi address of zero counts as none, so the interface scan below runs instead.
                manager.connectionInfo.ipAddress.takeIf { it != 0 }?.let { Formatter.formatIpAddress(it) }
            }.getOrNull()
        } ?: runCatching {
            NetworkInterface.getNetworkInterfaces().toList().asSequence()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.asSequence() }
                .filterIsInstance<Inet4Address>()
                .mapNotNull { it.hostAddress }
                .firstOrNull { !it.startsWith("127.") }
        }.getOrNull() ?: run {
            Log.w("QrPairing", "No LAN address; cannot pair")
            return null
        }
        val socket = try {
            ServerSocket(0, 8) // kernel picks a free port
        } catch (e: Exception) {
            Log.w("QrPairing", "Could not open a socket: ${e.message}")
            return null
        }
        // The 16 random bytes become a 32-character lowercase hex token.
        val token = ByteArray(16).also { owner.random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val url = "http://$lan:${socket.localPort}/pair?t=$token"
        val expiresAt = System.currentTimeMillis() + 300_000L // 5 minutes

        // These fields are set before the accept loop is launched, so they are in place before any
        // connection is accepted.
        owner.serverSocket = socket
        owner.token = token
        owner.expiresAt = expiresAt

        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.MARGIN] = 2
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 512, 512, hints)
        val pixels = IntArray(512 * 512)
        for (y in 0 until 512) {
            for (x in 0 until 512) {
                // Pixel (x, y) sits at index y * 512 + x, which matches the stride of 512 passed
                // to setPixels below.
                pixels[y * 512 + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val qr = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        qr.setPixels(pixels, 0, 512, 0, 0, 512, 512)

        val session = Session(url, qr, expiresAt, lan, socket.localPort)
        // The session is stored before the timer is launched, because the timer closes the owner
        // and reports expiry only while this field is non-null.
        owner.session = session

        val loop = AcceptLoop(owner, socket)
        val expiry = ExpiryTimer(owner)
        owner.acceptJob = owner.scope.launch { loop.run() }
        owner.expiryJob = owner.scope.launch { expiry.run() }
        return session
    }
}
