package pairing

import kotlinx.coroutines.launch
import java.net.ServerSocket

/** Accepts connections until the server socket is closed, serving each on its own coroutine. */
internal class AcceptLoop(
    private val owner: PairingSession,
    private val serverSocket: ServerSocket,
) {
    fun run() {
        while (!serverSocket.isClosed) {
            val socket = try {
                serverSocket.accept()
            } catch (e: Exception) {
                // accept() throws once the server socket is closed, which ends this loop.
                break
            }
            val handler = ClientConnectionHandler(owner, socket)
            // Each client runs on its own coroutine, so a slow client never blocks accepting.
            owner.scope.launch { handler.run() }
        }
    }
}
