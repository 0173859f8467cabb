package unnamed

import com.welrovio.openssh.tunnel.TunnelUtils
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets

/**
 * The plain-TCP methods with an HTTP step: through an HTTP proxy ([proxyHost] set) with the
 * payload or a CONNECT request, or straight to the server with the payload. The answer must be
 * 200 or 101 (a WebSocket upgrade); the SSH session then runs on the same socket.
 */
class PayloadSocketConnector(
    private val proxyHost: String?,
    private val proxyPort: Int,
    private val payload: String?
) : SocketConnector {
    private var socket: Socket? = null

    @Throws(IOException::class)
    override fun connect(host: String, port: Int): Socket {
        // A null or empty proxy host means a direct connection to host:port.
        val direct = proxyHost.isNullOrEmpty()
        val s = Socket()
        // The socket is stored before connecting, so close can reach one still connecting.
        socket = s
        // The connect times out after 15 seconds.
        s.connect(InetSocketAddress(if (direct) host else proxyHost, if (direct) port else proxyPort), CONNECT_TIMEOUT_MS)
        // With Nagle's algorithm off, small writes go out at once.
        s.tcpNoDelay = true
        s.keepAlive = true
        // With no payload, a CONNECT line is sent, even on a direct connection.
        val request = if (!payload.isNullOrEmpty()) TunnelUtils.buildPayload(host, port, payload)
        else "CONNECT $host:$port HTTP/1.0\r\n\r\n"
        val out = s.getOutputStream()
        // When sendPayload returns false, the whole request is written here, one byte per char.
        if (!TunnelUtils.sendPayload(request, out)) {
            out.write(request.toByteArray(StandardCharsets.ISO_8859_1))
            out.flush()
        }
        val status = TunnelUtils.readHttpStatus(s.getInputStream())
        // Any other status fails the connect, and the status is kept in the message.
        if (status != 200 && status != 101) throw IOException("HTTP $status")
        return s
    }

    override fun close() {
        // Close errors are ignored. Clearing the field makes a second close a no-op.
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
        socket = null
    }

    companion object {
        private const val CONNECT_TIMEOUT_MS = 15000
    }
}
