package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.mmkv.MMKV
import com.trilead.ssh2.Connection
import com.trilead.ssh2.ConnectionMonitor
import com.trilead.ssh2.DynamicPortForwarder
import com.trilead.ssh2.ProxyData
import com.trilead.ssh2.ServerHostKeyVerifier
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.R
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.VpnStatus2
import java.io.FilterInputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The SSH tunnel of one connection bundle: it opens the socket the bundle's method asks for,
 * logs in with the bundle's username and password, opens a dynamic (SOCKS) forward on
 * 127.0.0.1 and starts the VPN over it; then it reports the byte counts every two seconds until
 * it is stopped, restarted or loses the connection, and reconnects unless it is stopping.
 */
class TunnelProcess(private val service: OpenSSHService, private val bundle: Bundle) :
    Runnable, ProxyData, ConnectionMonitor, ServerHostKeyVerifier {

    val context: Context get() = service

    @Volatile
    var isStopping = false

    @Volatile
    var isRunning = false

    @Volatile
    var isConnected = false

    /** Counted down to end the current connection (stop, restart or loss). */
    @Volatile
    var latch: CountDownLatch? = null

    /** The round trip of an SSH ping after login, in ms (0 until measured). */
    @Volatile
    var pingLatency = 0L

    private var connection: Connection? = null
    private var forwarder: DynamicPortForwarder? = null
    private var connector: SocketConnector? = null
    private var socket: CountingSocket? = null

    private val host = bundle.getString("server", "")
    private val port = bundle.getInt("serverPort")

    /**
     * Blocks the calling thread until the tunnel stops; isRunning stays true through the waits
     * between attempts.
     */
    override fun run() {
        isRunning = true
        // Started once per run, not once per reconnect.
        Thread(TaskRunner(this, 24)).start()
        while (!isStopping) {
            // A fresh latch per attempt, so a countDown meant for the previous connection cannot
            // end the next one.
            val current = CountDownLatch(1)
            latch = current
            try {
                connect()
                // Set only once connect returns: after login, the forward and the VPN start.
                isConnected = true
                // Byte counts every two seconds, until the connection is to end.
                while (!current.await(2, TimeUnit.SECONDS)) {
                    socket?.let { VpnStatus2.updateByteCount(it.bytesIn.get(), it.bytesOut.get()) }
                }
            } catch (e: InterruptedException) {
                // An interrupt leaves the loop at once, skipping the reconnect.
                break
            } catch (e: AuthenticationFailedException) {
                disconnect()
                // Wrong credentials are not retried: the loop ends after reporting AUTH_FAILED.
                VpnStatus2.updateState("AUTH_FAILED", "AUTH_FAILED", ConnectionLevel.LEVEL_AUTH_FAILED, null)
                break
            } catch (e: IOException) {
                // The first cause tells why (the SSH library wraps the connector's error)
                val cause = generateSequence<Throwable>(e) { it.cause }.last()
                // last() is the deepest cause; an error with no cause is reported itself. Errors
                // while stopping are not logged.
                if (!isStopping) VpnStatus2.logError(R.string.ssh_connect_failed, cause.message ?: cause.javaClass.simpleName)
            }
            // When stopping, the loop leaves without another disconnect or a RECONNECTING state.
            if (isStopping) break
            disconnect()
            VpnStatus2.updateState("RECONNECTING", context.getString(R.string.state_reconnecting))
            try {
                // Three seconds between attempts; end() does not interrupt this sleep, so the stop
                // is seen when it ends.
                Thread.sleep(RECONNECT_DELAY_MS)
            } catch (e: InterruptedException) {
                break
            }
        }
        isRunning = false
    }

    @Throws(IOException::class)
    private fun connect() {
        VpnStatus2.updateState("CONNECTING", context.getString(R.string.state_connecting_to, host, port))
        // Chosen before the Connection is built, because openConnection reads connector during
        // conn.connect.
        connector = connectorFor(bundle)
        val conn = Connection(host, port)
        connection = conn
        conn.setProxyData(this)
        conn.addConnectionMonitor(this)
        // 15 s to open the socket, 30 s for key exchange; the host key goes through
        // verifyServerHostKey here.
        conn.connect(this, CONNECT_TIMEOUT_MS, KEX_TIMEOUT_MS)
        VpnStatus2.updateState("AUTH", context.getString(R.string.state_authenticating))
        if (!conn.authenticateWithPassword(bundle.getString("username", ""), bundle.getString("password", ""))) {
            throw AuthenticationFailedException()
        }
        VpnStatus2.logInfo(R.string.ssh_authenticated)
        // A failed ping only logs, leaving pingLatency as it was.
        measureLatency(conn)
        val localPort = AppSettings(context).preferences.getInt("socksPort", DEFAULT_SOCKS_PORT)
        forwarder = conn.createDynamicPortForwarder(InetSocketAddress(LOCALHOST, localPort))
        // Published only once the forward exists.
        socksPort = localPort
        VpnStatus2.logInfo(R.string.socks_forward_open, "$LOCALHOST:$localPort")
        startVpn("$LOCALHOST:$localPort")
    }

    private fun measureLatency(conn: Connection) {
        val start = System.nanoTime()
        try {
            conn.ping()
            // At least 1, so a sub-millisecond ping still differs from 0, which means not
            // measured.
            pingLatency = maxOf(1L, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start))
        } catch (e: IOException) {
            VpnStatus2.logDebug("ping: ${e.message}")
        }
    }

    /** Starts TunnelVpnService over the SOCKS forward; it reports CONNECTED once the VPN runs. */
    private fun startVpn(socksServer: String) {
        // Every non-empty value under these keys is passed as a secret; absent keys are skipped.
        val secrets = listOf("server", "proxy", "sslProxy", "sni", "username", "password")
            .mapNotNull { bundle.getString(it) }.filter { it.isNotEmpty() }
        val intent = Intent(context, TunnelVpnService::class.java)
            .putExtras(bundle)
            .putExtra(TunnelVpnService.EXTRA_SOCKS_SERVER, socksServer)
            .putExtra(TunnelVpnService.EXTRA_ROUTES, routesExcluding(host).toTypedArray())
            .putExtra(TunnelVpnService.EXTRA_SECRETS, secrets.toTypedArray())
        context.startService(intent)
    }

    /** Ends the current connection: the VPN, the forward, the SSH session and its socket. */
    fun disconnect() {
        // The VPN stops first, so traffic stops reaching the forward before it closes.
        isConnected = false
        context.stopService(Intent(context, TunnelVpnService::class.java))
        forwarder?.close()
        forwarder = null
        connection?.close()
        connection = null
        connector?.close()
        connector = null
        socket = null
    }

    /** Ends at once without reporting it, for the tunnel that replaces it and reports its own states. */
    fun end() {
        isStopping = true
        latch?.countDown()
        // Closing the socket first ends a login in progress, which the session's close waits for
        socket?.close()
        disconnect()
    }

    /** Stops for good, on its own thread (DelayedRunnable 27). */
    fun stop() {
        // Returns at once; the stopping work runs on a new thread.
        Thread(DelayedRunnable(this, 27)).start()
    }

    /** Drops the current connection; the run loop connects again. */
    fun restart() {
        VpnStatus2.logInfo(R.string.tunnel_restarting)
        // isStopping stays false, so the loop disconnects, waits three seconds and connects again.
        latch?.countDown()
    }

    override fun connectionLost(reason: Throwable?) {
        // Losses during a stop are expected and not reported.
        if (isStopping) return
        VpnStatus2.logWarning(R.string.ssh_connection_lost, reason?.message ?: "")
        latch?.countDown()
    }

    /** Every host key is accepted: the server is the one the config names. */
    override fun verifyServerHostKey(hostname: String, port: Int, keyAlgorithm: String, key: ByteArray): Boolean {
        VpnStatus2.logStatus("Server host key: $keyAlgorithm")
        return true
    }

    /** The library's socket hook: the method's connector, or a plain TCP connection. */
    @Throws(IOException::class)
    override fun openConnection(hostname: String, port: Int, connectTimeout: Int): Socket {
        val raw = connector?.connect(hostname, port)
            ?: Socket().apply { connect(InetSocketAddress(hostname, port), connectTimeout) }
        // Kept so the run loop can read the byte counts and end() can close it.
        return CountingSocket(raw).also { socket = it }
    }

    private class AuthenticationFailedException : IOException("AUTH_FAILED")

    /** The socket as the SSH library uses it (streams, timeout, close), counting what passes. */
    private class CountingSocket(private val inner: Socket) : Socket() {
        val bytesIn = AtomicLong()
        val bytesOut = AtomicLong()
        private val input = object : FilterInputStream(inner.getInputStream()) {
            // Only bytes actually read are counted; -1 at end of stream adds nothing.
            override fun read(): Int = super.read().also { if (it >= 0) bytesIn.incrementAndGet() }
            override fun read(b: ByteArray, off: Int, len: Int): Int =
                super.read(b, off, len).also { if (it > 0) bytesIn.addAndGet(it.toLong()) }
        }
        private val output = object : FilterOutputStream(inner.getOutputStream()) {
            override fun write(b: Int) {
                out.write(b)
                bytesOut.incrementAndGet()
            }

            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
                // Counted after the write returns, so a write that throws is not counted.
                bytesOut.addAndGet(len.toLong())
            }
        }

        override fun getInputStream(): InputStream = input
        override fun getOutputStream(): OutputStream = output
        /**
         * Only these members are forwarded to inner; any other Socket method acts on this
         * unconnected base socket.
         */
        override fun setSoTimeout(timeout: Int) = inner.setSoTimeout(timeout)
        override fun getSoTimeout(): Int = inner.soTimeout
        override fun isConnected(): Boolean = inner.isConnected
        override fun isClosed(): Boolean = inner.isClosed
        override fun close() = inner.close()
    }

    companion object {
        const val LOCALHOST = "127.0.0.1"
        const val DEFAULT_SOCKS_PORT = 1080
        private const val CONNECT_TIMEOUT_MS = 15000
        private const val KEX_TIMEOUT_MS = 30000
        private const val RECONNECT_DELAY_MS = 3000L

        /** The port of the running SOCKS forward, for the tether proxy. */
        @Volatile
        @JvmStatic
        var socksPort = DEFAULT_SOCKS_PORT

        /**
         * The socket per method, from the bundle: SSL (type 3) through TLS with SNI, optionally
         * behind the SSL proxy; HTTP proxy (type 2) with CONNECT or the payload; direct (type
         * 1) with the payload; else none (plain TCP).
         */
        fun connectorFor(bundle: Bundle): SocketConnector? {
            val payload = bundle.getString("payload")
            return when (bundle.getInt("tunnelType")) {
                // The TLS version comes from MMKV's default store, 0 when none is stored.
                3 -> ProxySocketConnector(
                    bundle.getString("sslProxy"), bundle.getInt("sslProxyPort"), bundle.getString("sni", ""),
                    payload, MMKV.defaultMMKV().decodeInt("tlsVersion", 0)
                )
                2 -> PayloadSocketConnector(bundle.getString("proxy"), bundle.getInt("proxyPort"), payload)
                else -> if (payload.isNullOrEmpty()) null else PayloadSocketConnector(null, 0, payload)
            }
        }

        /**
         * All of IPv4 less the server's address, as CIDR routes, so that the tunnel's own
         * connection does not loop through the VPN. A name that does not resolve, or a server on
         * this device (DNSTT's local client), keeps all.
         */
        fun routesExcluding(host: String): List<String> {
            val address = try {
                InetAddress.getByName(host) as? Inet4Address
            } catch (e: IOException) {
                null
            }
            // Only IPv4 is excluded; a server with only an IPv6 address keeps the full route.
            if (address == null || address.isLoopbackAddress) return listOf("0.0.0.0/0")
            val bits = address.address.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) }
            return (1..32).map { prefix ->
                // The sibling at this depth of the path to the server's /32.
                val sibling = (bits xor (1L shl (32 - prefix))) and (0xffffffffL shl (32 - prefix))
                // Most significant byte first, as dotted IPv4 text.
                val text = (3 downTo 0).joinToString(".") { ((sibling shr (8 * it)) and 0xff).toString() }
                "$text/$prefix"
            }.filter { !it.startsWith("127.") } // loopback is never routed, and a VPN may not take it
        }
    }
}
