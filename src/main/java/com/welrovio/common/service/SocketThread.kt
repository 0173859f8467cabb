package com.welrovio.common.service

import unnamed.TunnelProcess
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URI
import java.nio.charset.StandardCharsets

/**
 * One client of the tether proxy: reads its request (CONNECT host:port, or a request with an
 * absolute URI), opens the connection through the tunnel's SOCKS forward, and relays both ways
 * until either side closes.
 */
class SocketThread(private val client: Socket) : Thread() {

    override fun run() {
        try {
            // use closes the client socket on every path, including the early returns below.
            client.use { handle(it) }
        } catch (ignored: IOException) {
        }
    }

    private fun handle(client: Socket) {
        val input = client.getInputStream()
        // If the client closed before sending a full head, nothing is sent back.
        val head = readHead(input) ?: return
        val requestLine = head.substringBefore("\r\n")
        val parts = requestLine.split(" ")
        // A request line that does not have three parts gets no reply. The connection just closes.
        if (parts.size < 3) return
        val (method, target, protocol) = parts
        val out = client.getOutputStream()
        if (method.equals("CONNECT", ignoreCase = true)) {
            // For example, "example.com:8443" gives host example.com and port 8443. A target
            // without a colon is all host, with port 443.
            val host = target.substringBeforeLast(":")
            val port = target.substringAfterLast(":").toIntOrNull() ?: 443
            val remote = open(host, port) ?: return reply(out, protocol, "502 Bad Gateway")
            remote.use {
                // The 200 is sent only once the remote is open.
                reply(out, protocol, "200 Connection established")
                relay(client, it)
            }
        } else {
            val uri = try {
                URI(target)
            } catch (e: Exception) {
                return reply(out, protocol, "400 Bad Request")
            }
            val host = uri.host ?: return reply(out, protocol, "400 Bad Request")
            val port = if (uri.port > 0) uri.port else 80
            val path = (uri.rawPath?.ifEmpty { null } ?: "/") + (uri.rawQuery?.let { "?$it" } ?: "")
            val remote = open(host, port) ?: return reply(out, protocol, "502 Bad Gateway")
            remote.use {
                // The request goes on in origin form, its headers as the client sent them.
                val rest = head.substringAfter("\r\n")
                // ISO-8859-1 turns each char back into the byte it was read from, so the headers
                // go out byte for byte.
                it.getOutputStream().write("$method $path $protocol\r\n$rest".toByteArray(StandardCharsets.ISO_8859_1))
                it.getOutputStream().flush()
                relay(client, it)
            }
        }
    }

    /** The request line and headers, up to and including the blank line; null if the client went. */
    private fun readHead(input: InputStream): String? {
        val head = ByteArrayOutputStream()
        var last = 0
        while (true) {
            // The head is read one byte at a time, so nothing past the blank line is consumed. Any
            // body stays in the stream for relay.
            val b = input.read()
            if (b < 0) return null
            head.write(b)
            // last keeps the last four bytes, and older bytes are shifted out of the Int. The head
            // ends when they are CR LF CR LF.
            last = (last shl 8) or b
            if (last == END_OF_HEAD) return head.toString("ISO-8859-1")
        }
    }

    private fun open(host: String, port: Int): Socket? = try {
        Socket(Proxy(Proxy.Type.SOCKS, InetSocketAddress(TunnelProcess.LOCALHOST, TunnelProcess.socksPort))).apply {
            // The host is left unresolved, so the name goes to the SOCKS forward and is resolved
            // through the tunnel, not by local DNS.
            connect(InetSocketAddress.createUnresolved(host, port), CONNECT_TIMEOUT_MS)
        }
    } catch (e: IOException) {
        null
    }

    private fun reply(out: OutputStream, protocol: String, status: String) {
        // The status line is followed by an empty line, with no headers.
        out.write("$protocol $status\r\n\r\n".toByteArray(StandardCharsets.ISO_8859_1))
        out.flush()
    }

    /** Copies the remote's answer to the client on a second thread while the client's bytes go out. */
    private fun relay(client: Socket, remote: Socket) {
        val back = Thread { copy(remote.getInputStream(), client.getOutputStream(), client) }
        back.start()
        copy(client.getInputStream(), remote.getOutputStream(), remote)
        // Both directions must end before use closes the sockets.
        back.join()
    }

    /** Copies until the end of [from], then ends the other side's output. */
    private fun copy(from: InputStream, to: OutputStream, target: Socket) {
        val buffer = ByteArray(8192)
        try {
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                to.flush()
            }
        } catch (ignored: IOException) {
        }
        try {
            // A half-close: the other direction keeps copying until its own end.
            target.shutdownOutput()
        } catch (ignored: IOException) {
        }
    }

    companion object {
        private const val END_OF_HEAD = 0x0d0a0d0a
        private const val CONNECT_TIMEOUT_MS = 15000
    }
}
