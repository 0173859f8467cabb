package com.welrovio.cloakme.testing

import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

val LOOPBACK: InetAddress = InetAddress.getLoopbackAddress()

/** A TCP port on 127.0.0.1 that was free a moment ago. */
fun freePort(): Int = ServerSocket(0, 1, LOOPBACK).use { it.localPort }

/**
 * An SSH server on 127.0.0.1 (Apache MINA sshd, an in-memory host key): one user with a password,
 * TCP forwarding (direct-tcpip) allowed. [logins] counts the logins that passed.
 */
class TestSshServer(val user: String = "tunnel", val password: String = "secret") : Closeable {
    val logins = AtomicInteger()
    private val sshd = SshServer.setUpDefaultServer().apply {
        // Bound to loopback only.
        host = "127.0.0.1"
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        // Only a matching user and password counts; a failed attempt leaves [logins] unchanged.
        passwordAuthenticator = PasswordAuthenticator { u, p, _ ->
            (u == user && p == password).also { if (it) logins.incrementAndGet() }
        }
        forwardingFilter = AcceptAllForwardingFilter.INSTANCE
        // Started here, so [port] is the bound one from construction on.
        start()
    }
    val port: Int get() = sshd.port

    override fun close() = sshd.stop(true)
}

/** Accepts on [server] (127.0.0.1) and hands each connection to [serve] on its own thread. */
open class LocalServer(private val server: ServerSocket = ServerSocket(0, 50, LOOPBACK), private val serve: (Socket) -> Unit) :
    Closeable {
    val port: Int get() = server.localPort

    init {
        thread(isDaemon = true, name = "local server $port") {
            while (true) {
                // Closing [server] makes accept throw, which ends this loop.
                val socket = try { server.accept() } catch (e: IOException) { break }
                // Each connection runs on its own daemon thread; a failure in [serve] is dropped
                // and the socket closed after it.
                thread(isDaemon = true) { socket.use { runCatching { serve(it) } } }
            }
        }
    }

    override fun close() = server.close()
}

/** Sends back every byte a client sends. */
class EchoServer : LocalServer(serve = { it.getInputStream().copyTo(it.getOutputStream(), 1024) })

/** Copies both ways between [a] and [b] until either side ends. */
fun relay(a: Socket, b: Socket) {
    // Half-closes: the end of one direction reaches the other side while the other direction still
    // flows.
    thread(isDaemon = true) { runCatching { b.getInputStream().copyTo(a.getOutputStream(), 4096) }; a.shutdownOutputQuietly() }
    // Blocks the caller until [a]'s input ends.
    runCatching { a.getInputStream().copyTo(b.getOutputStream(), 4096) }
    b.shutdownOutputQuietly()
}

private fun Socket.shutdownOutputQuietly() = runCatching { shutdownOutput() }

/**
 * Sends [text] to 127.0.0.1:[port] through the SOCKS server at 127.0.0.1:[socksPort] (the tunnel's
 * dynamic forward) and returns what comes back, as many bytes as were sent.
 */
fun roundTripViaSocks(socksPort: Int, port: Int, text: String): String =
    Socket(Proxy(Proxy.Type.SOCKS, InetSocketAddress(LOOPBACK, socksPort))).use { socket ->
        socket.soTimeout = 10000
        // The proxy's SOCKS handshake and the connect through it must finish within 10 s.
        socket.connect(InetSocketAddress(LOOPBACK, port), 10000)
        socket.getOutputStream().apply { write(text.toByteArray()); flush() }
        // Each read waits at most 10 s; a stream that ends early gives fewer bytes.
        String(socket.getInputStream().readNBytes(text.length))
    }
