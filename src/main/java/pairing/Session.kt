package pairing

import android.graphics.Bitmap

/** Live pairing session: the QR bitmap + the URL + how to reach it. */
data class Session(
    val url: String,
    val qr: Bitmap,
    val expiresAtMs: Long,
    val address: String,
    val port: Int,
)
