package com.welrovio.openssh.tunnel

import com.welrovio.vpn_status.VpnStatus2
import unnamed.SocketStreams
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import kotlin.random.Random

/** The payload of the payload and proxy methods: its placeholders, its sending and the answer. */
object TunnelUtils {
    /** How long a [delay_split] waits between the parts it separates. */
    const val SPLIT_DELAY_MS = 1500L

    private val rotateRegex = Regex("\\[rotate=([^\\]]*)]")
    private val randomRegex = Regex("\\[random=([^\\]]*)]")
    private val splitRegex = Regex("\\[(delay_split|split)]")

    /** Which entry each [rotate=...] list gives next; a new start of the tunnel begins again. */
    @Volatile
    private var rotation = 0

    @JvmStatic
    fun resetRotation() {
        rotation = 0
    }

    /**
     * Expands the placeholders: [host] [port] [host_port] [ssh] (the SSH server as host:port),
     * [method] (CONNECT), [protocol] (HTTP/1.0), [netData] / [raw] (the CONNECT line), [crlf]
     * [cr] [lf] [lfcr], [ua] (the system's user agent), [rotate=a;b] (one entry per connection in
     * turn) and [random=a;b] (one entry at random). [split] and [delay_split] stay for sendPayload.
     */
    @JvmStatic
    fun buildPayload(host: String, port: Int, payload: String): String {
        val hostPort = "$host:$port"
        var request = payload
            .replace("[netData]", "[method] [host_port] [protocol]")
            .replace("[raw]", "[method] [host_port] [protocol]")
            .replace("[host_port]", hostPort)
            .replace("[ssh]", hostPort)
            .replace("[host]", host)
            .replace("[port]", port.toString())
            .replace("[method]", "CONNECT")
            .replace("[protocol]", "HTTP/1.0")
            .replace("[ua]", System.getProperty("http.agent") ?: "")
            .replace("[crlf]", "\r\n")
            .replace("[lfcr]", "\n\r")
            .replace("[cr]", "\r")
            .replace("[lf]", "\n")
        val turn = rotation++
        request = rotateRegex.replace(request) { match ->
            val entries = match.groupValues[1].split(";")
            Regex.escapeReplacement(entries[turn % entries.size])
        }
        request = randomRegex.replace(request) { match ->
            val entries = match.groupValues[1].split(";")
            Regex.escapeReplacement(entries[Random.nextInt(entries.size)])
        }
        return request
    }

    /**
     * Sends a request that holds [split] or [delay_split] in its parts, each flushed on its own,
     * waiting [SPLIT_DELAY_MS] after a part that a [delay_split] ends, and returns true; returns
     * false for any other request, which the caller writes whole.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun sendPayload(request: String, out: OutputStream): Boolean {
        if (!splitRegex.containsMatchIn(request)) return false
        var start = 0
        for (marker in splitRegex.findAll(request)) {
            writePart(out, request.substring(start, marker.range.first))
            if (marker.groupValues[1] == "delay_split") {
                try {
                    Thread.sleep(SPLIT_DELAY_MS)
                } catch (e: InterruptedException) {
                    throw IOException(e)
                }
            }
            start = marker.range.last + 1
        }
        writePart(out, request.substring(start))
        return true
    }

    private fun writePart(out: OutputStream, part: String) {
        if (part.isEmpty()) return
        out.write(part.toByteArray(StandardCharsets.ISO_8859_1))
        out.flush()
    }

    /**
     * Reads the front end's answer and returns its status code, logging the answer; an answer
     * that is not HTTP ends the connect.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readHttpStatus(input: InputStream): Int {
        val buffer = ByteArray(4096)
        val count = SocketStreams.readAvailable(input, buffer)
        val response = String(buffer, 0, count, StandardCharsets.ISO_8859_1)
        VpnStatus2.logStatus("<strong>${response.trim()}</strong>")
        val status = Regex("^HTTP/\\d\\.\\d (\\d{3})").find(response)?.groupValues?.get(1)
            ?: throw IOException("The proxy did not send back a valid HTTP response.")
        return status.toInt()
    }
}
