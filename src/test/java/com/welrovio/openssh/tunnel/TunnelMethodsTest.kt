package com.welrovio.openssh.tunnel

import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.testing.EchoServer
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.LOOPBACK
import com.welrovio.cloakme.testing.LocalServer
import com.welrovio.cloakme.testing.StartedServices
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
import com.welrovio.cloakme.testing.freePort
import com.welrovio.cloakme.testing.relay
import com.welrovio.cloakme.testing.roundTripViaSocks
import com.welrovio.cloakme.testing.toast
import com.welrovio.openssh.OpenSSHService
import com.welrovio.vpn_status.VpnStatus2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.ExtendedSSLSession
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * Each method from Home through a front end on 127.0.0.1 (started before the SSH server is used) to the SSH server.
 * TLS runs on the JDK's provider (conscryptMode in robolectric.properties): the Conscrypt of this host takes itself
 * for Android below 24 (it reads the unshadowed Build.VERSION) and so drops the SNI given in SSLParameters, which
 * Android's own Conscrypt sends.
 */
@RunWith(RobolectricTestRunner::class)
class TunnelMethodsTest {
    private val ssh = TestSshServer()
    private val echo = EchoServer()
    private val frontEnds = ArrayList<LocalServer>()
    private lateinit var home: HomeScreen

    /** The request heads the front ends got, and the SNI and TLS version of each TLS handshake. */
    private val heads = CopyOnWriteArrayList<String>()
    private val handshakes = CopyOnWriteArrayList<String>()

    /**
     * JUnit builds a new instance for each test, so every list and server here starts empty.
     */
    @After
    fun tearDown() {
        // A test that fails before open() leaves home unset. Reading a lateinit property then
        // would throw and hide the first failure.
        if (::home.isInitialized) home.close()
        frontEnds.forEach { it.close() }
        echo.close()
        ssh.close()
    }

    /**
     * Reads the request head (to its blank line) and records it; answers [answer] when it is
     * [expected] (given the front end's port), else 403; then carries the session to the SSH server.
     */
    private fun serveHttp(client: Socket, port: Int, expected: (Int) -> String, answer: String) {
        val input = client.getInputStream()
        val head = StringBuilder()
        // Reads one byte at a time so nothing past the blank line is taken from the stream; those
        // bytes are SSH traffic and belong to relay. If the peer closes before the blank line,
        // this returns with nothing recorded.
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
        heads.add(head.toString())
        // The match is exact, including header order and every CRLF. Any other head gets 403 and
        // no relay.
        val accepted = head.toString() == expected(port)
        // A blank line follows the answer, so answer must be a status line alone.
        client.getOutputStream().write("${if (accepted) answer else "HTTP/1.1 403 Forbidden"}\r\n\r\n".toByteArray())
        if (accepted) Socket(LOOPBACK, ssh.port).use { relay(client, it) }
    }

    private fun frontEnd(expected: (Int) -> String, answer: String): LocalServer {
        lateinit var server: LocalServer
        // The handler reads server.port, so it must not run before this assignment completes.
        server = LocalServer { serveHttp(it, server.port, expected, answer) }
        return server.also { frontEnds.add(it) }
    }

    /** TLS with a test certificate; records the SNI and version, then the HTTP step (if [expected]) or SSH. */
    private fun tlsFrontEnd(expected: ((Int) -> String)? = null, answer: String = ""): LocalServer {
        lateinit var server: LocalServer
        // Port 0 picks a free port, with a backlog of 50, on loopback only.
        server = LocalServer(serverTls.serverSocketFactory.createServerSocket(0, 50, LOOPBACK)) { tls ->
            (tls as SSLSocket).startHandshake()
            // With no SNI from the client the list is empty, so the record starts with a space,
            // e.g. " TLSv1.3".
            val sni = (tls.session as ExtendedSSLSession).requestedServerNames.joinToString { (it as SNIHostName).asciiName }
            handshakes.add("$sni ${tls.session.protocol}")
            if (expected != null) serveHttp(tls, server.port, expected, answer) else Socket(LOOPBACK, ssh.port).use { relay(tls, it) }
        }
        return server.also { frontEnds.add(it) }
    }

    /**
     * Lazy, so keytool runs only in tests that open a TLS front end. The EC key is self-signed for
     * front.example.
     */
    private val serverTls: SSLContext by lazy {
        val store = File(Files.createTempDirectory("tls").toFile(), "front.p12")
        val password = "test-store".toCharArray()
        ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", store.path,
            "-storetype", "PKCS12", "-storepass", String(password), "-alias", "front", "-keyalg", "EC",
            "-dname", "CN=front.example", "-validity", "2").inheritIO().start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, password) } }
        SSLContext.getInstance("TLS").apply {
            // Null trust managers and random fall back to the defaults. The server asks for no
            // client certificate.
            init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers, null, null)
        }
    }

    private fun server(dropbear: Int = 0, ssl: Int = 0, wss: Int = 0, ns: String = "") =
        TestConfig.localServer(ssh, dropbear = dropbear, ssl = ssl, wss = wss, wsHost = "ws.example", ns = ns)

    private fun open(server: Server, option: Option) {
        TestConfig.write(RuntimeEnvironment.getApplication(), listOf(server), listOf(option))
        home = HomeScreen()
    }

    /** Connects from Home and sends the method's name through the SOCKS forward to the echo server. */
    private fun connectThrough(server: Server, option: Option) {
        open(server, option)
        home.connect()
        // The echoed text equals the method name only if bytes made the full round trip through
        // SOCKS.
        assertEquals(option.method, roundTripViaSocks(home.socksPort, echo.port, option.method))
    }

    @Test
    fun directPayloadIsCheckedByTheFrontEndOnTheDropbearPort() {
        val front = frontEnd({ "CONNECT 127.0.0.1:$it HTTP/1.0\r\nHost: cdn.example\r\n\r\n" }, "HTTP/1.1 200 OK")
        connectThrough(server(dropbear = front.port),
            Option(method = "Direct Payload", name = "payload", payload = "[method] [host_port] [protocol][crlf][split]Host: cdn.example[crlf][crlf]"))
        // Exactly one head: the client made one attempt and no retry.
        assertEquals(1, heads.size)
    }

    @Test
    fun httpProxyAnswering200ToConnect() {
        // The CONNECT target is the SSH port, not the proxy's.
        val proxy = frontEnd({ "CONNECT 127.0.0.1:${ssh.port} HTTP/1.0\r\n\r\n" }, "HTTP/1.0 200 Connection established")
        connectThrough(server(), Option(method = "HTTP Proxy", name = "proxy", proxy = "127.0.0.1", proxyPort = proxy.port))
        assertEquals(1, heads.size)
    }

    @Test
    fun sslSendsTheOptionsSniWithTheTlsVersionOfTheSettings() {
        MMKV.defaultMMKV().encode("tlsVersion", 3)
        val front = tlsFrontEnd()
        connectThrough(server(ssl = front.port), Option(method = "SSL", name = "ssl", SNI = "front.example"))
        // tlsVersion 3 gives TLSv1.2 here.
        assertEquals(listOf("front.example TLSv1.2"), handshakes)
    }

    @Test
    fun sslProxyRunsTlsWithTheSniToTheProxy() {
        // The SSL port has no listener: the proxy must carry the session
        val proxy = tlsFrontEnd()
        // freePort() has no listener, so a direct connection would be refused.
        connectThrough(server(ssl = freePort()), Option(method = "SSL Proxy", name = "ssl proxy", SNI = "front.example",
            proxy = "127.0.0.1", proxyPort = proxy.port))
        assertEquals("front.example", handshakes.single().substringBefore(' '))
    }

    @Test
    fun aServerWithoutTheMethodsPortShowsTheMessageAndStartsNothing() {
        open(server(), Option(method = "Direct Payload", name = "payload", payload = "GET / HTTP/1.1[crlf][crlf]"))
        home.pressConnect()
        assertEquals(home.activity.getString(R.string.cant_use_method_yet, "Local"), toast())
        assertNull(home.services.get<OpenSSHService>())
    }

    @Test
    fun webSocketOverTlsThroughTheSslProxyIsUpgraded() {
        // The WSS port has no listener: TLS must run over the socket to the SSL proxy
        val front = tlsFrontEnd({ "GET /ws HTTP/1.1\r\nHost: ws.example\r\nUpgrade: websocket\r\n\r\n" }, "HTTP/1.1 101 Switching Protocols")
        // The payload's "usemyhost" must arrive as "ws.example", the wsHost set in server(), or
        // the front end answers 403.
        connectThrough(server(wss = freePort()), Option(method = "WS SSL Proxy Payload", name = "wss", SNI = "front.example",
            proxy = "127.0.0.1", proxyPort = front.port, payload = "GET /ws HTTP/1.1[crlf]Host: usemyhost[crlf]Upgrade: websocket[crlf][crlf]"))
        assertEquals(1, heads.size)
        assertEquals(1, handshakes.size)
    }

    @Test
    fun frontEndAnswering403EndsTheConnectWithItsErrorLogged() {
        // The head never equals "another payload", so the answer is always 403 and the 200 goes
        // unused.
        val proxy = frontEnd({ "another payload" }, "HTTP/1.1 200 OK")
        open(server(), Option(method = "HTTP Proxy Payload", name = "refused", proxy = "127.0.0.1", proxyPort = proxy.port,
            payload = "GET / HTTP/1.1[crlf][crlf]"))
        home.pressConnect()
        home.services.await("the refusal in the log") { "SSH connection failed: HTTP 403" in StartedServices.logText() }
        assertFalse(VpnStatus2.isConnected())
        // No login shows the session never reached SSH.
        assertEquals(0, ssh.logins.get())
    }

    @Test
    fun dnsttConnectsThroughTheClientProcessAndDisconnectEndsIt() {
        // The dnstt client stand-in in the native library folder, relaying to the SSH server
        val dir = Files.createTempDirectory("native").toFile()
        // setExecutable lets the app start libtt.so as a process.
        File("target/native/libtt.so").copyTo(File(dir, "libtt.so")).setExecutable(true)
        // The relay target is the SSH server's port.
        File(dir, "libtt.relay").writeText("127.0.0.1:${ssh.port}")
        // The app looks for libtt.so in nativeLibraryDir.
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = dir.path
        connectThrough(server(ns = "t.example"), Option(method = "DNSTT", name = "dnstt"))
        assertTrue(StartedServices.logText().contains("Dnstt:  listening on 127.0.0.1:11410"))
        // SSH waited for the client to listen
        assertFalse(StartedServices.logText().contains("Connection refused"))
        home.disconnect()
        // Done once nothing accepts on 11410, the port the client listened on.
        home.services.await("the client's end") { runCatching { Socket(LOOPBACK, 11410).close() }.isFailure }
    }
}
