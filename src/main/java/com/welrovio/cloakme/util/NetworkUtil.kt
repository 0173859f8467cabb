package com.welrovio.cloakme.util

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Reachability and latency of a server's port, for the server list.
 */
object NetworkUtil {
    private const val TIMEOUT_MS = 3000

    /** Whether a TCP connection to host:port opens within the timeout. */
    @JvmStatic
    fun isServerOnline(host: String, port: Int): Boolean = getPing(host, port) >= 0

    /** How long a TCP connection to host:port takes to open, in ms; -1 when it does not open. */
    @JvmStatic
    fun getPing(host: String, port: Int): Long {
        val start = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(host, port), TIMEOUT_MS) }
            (System.nanoTime() - start) / 1_000_000
        } catch (e: IOException) {
            -1L
        } catch (e: IllegalArgumentException) {
            -1L
        }
    }
}
