package com.welrovio.cloakme.presentation

import android.os.Looper
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.LOOPBACK
import com.welrovio.cloakme.testing.LocalServer
import com.welrovio.cloakme.testing.StartedServices
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
import com.welrovio.cloakme.testing.toast
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.common.service.TetherService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.ConnectException
import java.net.Socket
import java.time.Duration

/** Tethering: the tunnel shared as an HTTP proxy on port 8080. */
@RunWith(RobolectricTestRunner::class)
class TetherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val ssh = TestSshServer()
    /** A web server that answers with the request line it got. */
    private val web = LocalServer { s ->
        val line = s.getInputStream().bufferedReader().readLine()
        s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\ngot $line".toByteArray())
    }
    private lateinit var home: HomeScreen

    /**
     * The info value goes into the server entry; refusedOnAGamingServer passes "gaming", and
     * tethering is then refused.
     */
    private fun connect(info: String = "test") {
        TestConfig.write(app, listOf(TestConfig.localServer(ssh).copy(info = info)), listOf(Option("Direct", "Direct")))
        // Resources fetched today (the date a fetch records): a connect fetches none, whose error would toast.
        MMKV.defaultMMKV().encode("lastDateResourcesUpdate", AppUtil.getTodayDate().toLong())
        home = HomeScreen()
        home.connect(true)
    }

    @After
    fun close() {
        // If a test fails before connect(), home stays unset, and reading it would throw. That
        // error would hide the real failure.
        if (::home.isInitialized) home.close()
        ssh.close()
        web.close()
    }

    private fun tetherScreen() = Robolectric.buildActivity(TetherActivity::class.java).setup().get()

    private fun press(screen: TetherActivity) {
        screen.viewBinding.startButton.performClick()
        // Runs the work the click posted to the main thread, so the toast and status text are set
        // before they are asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A GET through the proxy at 127.0.0.1:8080 for the web server's /tether, once it accepts. */
    private fun getThroughTether(): String {
        // The service binds its port some time after start. Refused connects are retried every 50
        // ms for up to 10 s, then rethrown; any other IOException fails at once.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            try {
                return Socket(LOOPBACK, TetherService.PORT).use {
                    // Without a read timeout, a proxy that never answers would hang the test.
                    // HTTP/1.0 lets readAllBytes end when the proxy closes the connection.
                    it.soTimeout = 10000
                    it.getOutputStream().write("GET http://127.0.0.1:${web.port}/tether HTTP/1.0\r\n\r\n".toByteArray())
                    String(it.getInputStream().readAllBytes())
                }
            } catch (e: ConnectException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(50)
            }
        }
    }

    private fun assertPortClosed() {
        val end = System.currentTimeMillis() + 5000
        // Loops while a connect still succeeds, and fails once 5 s have passed with the port open.
        while (runCatching { Socket(LOOPBACK, TetherService.PORT).close() }.isSuccess) {
            assertTrue("port 8080 still open", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun startRelaysAndStopFromItsScreen() {
        connect()
        val screen = tetherScreen()
        press(screen)
        assertEquals(app.getString(R.string.msg_service_started), toast())
        assertEquals(app.getString(R.string.msg_status_connected), screen.viewBinding.statusText.text.toString())
        // Lets the started service run before traffic is sent through it.
        home.services.pump()
        assertEquals("HTTP/1.0 200 OK\r\n\r\ngot GET /tether HTTP/1.0", getThroughTether())
        // The screen shows the tunnel's traffic as it is counted.
        home.services.await("the traffic counts") { screen.viewBinding.trafficOut.text.endsWith("B") }

        press(screen)
        assertEquals(app.getString(R.string.msg_service_stopped), toast())
        assertEquals(app.getString(R.string.msg_status_disconnected), screen.viewBinding.statusText.text.toString())
        home.services.pump()
        assertNull(home.services.get<TetherService>())
        assertPortClosed()
    }

    @Test
    fun startsOnConnectWhenEnabledAndStopsWithTheTunnel() {
        // The checkbox is set before connecting, so the connect itself starts the tether service.
        tetherScreen().viewBinding.enableTether.isChecked = true
        connect()
        home.services.await("the tether service") { home.services.get<TetherService>() != null }
        assertTrue(getThroughTether().endsWith("got GET /tether HTTP/1.0"))

        home.disconnect()
        home.services.pump()
        assertNull(home.services.get<TetherService>())
        val log = StartedServices.logText()
        assertTrue(log, log.contains(app.getString(R.string.service_started, "Tether")) && log.contains(app.getString(R.string.service_stopped, "Tether")))
        assertPortClosed()
    }

    @Test
    fun refusedOnAGamingServer() {
        tetherScreen().viewBinding.enableTether.isChecked = true
        connect(info = "gaming")
        home.services.await("the refusal") { toast() == app.getString(R.string.message_tether_unavailable) }
        // Runs any main-thread work queued within 2 s of the refusal, so a late start would still
        // show up in the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        home.services.pump()
        assertNull(home.services.get<TetherService>())

        press(tetherScreen())
        assertEquals(app.getString(R.string.message_tether_unavailable), toast())
        home.services.pump()
        assertNull(home.services.get<TetherService>())
        // An IOException on connect means nothing listens on the port.
        assertTrue(runCatching { Socket(LOOPBACK, TetherService.PORT).close() }.exceptionOrNull() is IOException)
    }
}
