package unnamed

import java.io.IOException
import java.net.Socket

/** Opens the socket the SSH session runs on, in the way the chosen method reaches the server. */
interface SocketConnector {
    @Throws(IOException::class)
    fun connect(host: String, port: Int): Socket

    /**
     * Releases what connect opened; TunnelProcess calls it when a connection ends.
     */
    fun close()
}
