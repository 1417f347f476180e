package pairing

import java.net.Socket

/** Serves one accepted connection; the socket is closed if handling it fails. */
internal class ClientConnectionHandler(
    private val owner: PairingSession,
    private val socket: Socket,
) {
    fun run() {
        // On success the socket is not closed here.
        runCatching { owner.handleClient(socket) }.onFailure {
            runCatching { socket.close() }
        }
    }
}
