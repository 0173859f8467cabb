package com.welrovio.openssh

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.testing.EchoServer
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.LOOPBACK
import com.welrovio.cloakme.testing.LocalServer
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
import com.welrovio.cloakme.testing.relay
import com.welrovio.cloakme.testing.roundTripViaSocks
import com.welrovio.openssh.tunnel.vpn.Tun2Socks
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import unnamed.ConnectionLevel
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class OpenSSHServiceTest {
    /**
     * Both are started for each test and closed in tearDown.
     */
    private val ssh = TestSshServer()
    private val echo = EchoServer()
    private lateinit var home: HomeScreen
    /**
     * The listener is called from the tunnel's threads as well as the main thread.
     */
    private val levels = CopyOnWriteArrayList<ConnectionLevel>()
    private val listener = object : VpnStatus2.StateListener {
        override fun onStateChanged(state: String, message: String, level: ConnectionLevel, intent: Intent?) {
            levels.add(level)
        }
    }

    /**
     * [sshPort] can point at a front server instead of sshd.
     */
    private fun open(password: String = ssh.password, sshPort: Int = ssh.port) {
        TestConfig.write(RuntimeEnvironment.getApplication(), listOf(TestConfig.localServer(ssh, sshPort, password = password)),
            listOf(Option(method = "Direct", name = "Direct")))
        home = HomeScreen()
        VpnStatus2.addStateListener(listener)
    }

    @After
    fun tearDown() {
        // [home] is unset when the test failed before open.
        if (::home.isInitialized) home.close()
        VpnStatus2.removeListeners(listener)
        echo.close()
        ssh.close()
    }

    /**
     * The service's status notification, looked up by the id it is posted under.
     */
    private fun statusText(): String? = shadowOf(home.activity.getSystemService(NotificationManager::class.java))
        .getNotification("openvpn_bg".hashCode())?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun directConnectFromHomeCarriesTrafficOverSshAndDisconnectStopsIt() {
        open()
        home.connect(consent = true)
        assertEquals("through the tunnel", roundTripViaSocks(home.socksPort, echo.port, "through the tunnel"))
        // Tun2Socks is pointed at this test's SOCKS port.
        assertEquals("127.0.0.1:${home.socksPort}", Tun2Socks.socksServer)
        // With the default settings, the wake lock is held while connected.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // The byte counts reach the status notification
        home.services.await("the traffic in the notification") { statusText()?.startsWith("↓") == true }

        home.disconnect()
        home.services.await("DISCONNECTED") { !VpnStatus2.isTunnelActive() }
        assertNull(home.services.get<TunnelVpnService>())
        // Nothing listens on the SOCKS port after disconnect, so the round trip fails.
        assertTrue(runCatching { roundTripViaSocks(home.socksPort, echo.port, "x") }.isFailure)
    }

    @Test
    fun wrongPasswordEndsInAuthFailedAndStopsTheService() {
        open(password = "wrong")
        home.pressConnect()
        home.services.await("AUTH_FAILED and the service's stop") {
            ConnectionLevel.LEVEL_AUTH_FAILED in levels && home.services.get<OpenSSHService>() == null
        }
        // The wrong password never reaches CONNECTED.
        assertFalse(ConnectionLevel.LEVEL_CONNECTED in levels)
        // sshd rejected every attempt.
        assertEquals(0, ssh.logins.get())
    }

    @Test
    fun aSecondPressWhileConnectingLeavesOneTunnelThatDisconnectEnds() {
        // The front of the SSH port holds the first client that speaks (the server list's latency
        // probe only connects) until it closes, and carries the later ones
        val held = AtomicInteger()
        LocalServer { client ->
            val input = client.getInputStream()
            // Once a client is held, every later one is relayed to sshd.
            if (held.get() > 0) {
                Socket(LOOPBACK, ssh.port).use { relay(client, it) }
            } else if (input.read() >= 0) {
                held.incrementAndGet()
                // Reading to the end holds the first connect stalled until its client closes.
                input.readAllBytes()
            }
        }.use { front ->
            open(sshPort = front.port)
            home.pressConnect()
            home.services.await("the first connect") { held.get() == 1 }
            // Kept so the test can check that this tunnel ends too.
            val first = home.services.get<OpenSSHService>()!!.tunnel
            // A second press while the first tunnel is still stalled.
            home.connect()
            home.disconnect()
            home.services.await("the first tunnel's end") { !first.isRunning }
            // Only the second attempt reached sshd: one tunnel in all.
            assertEquals(1, ssh.logins.get())
        }
    }

    @Test
    fun restartFromTheNotificationReconnects() {
        // The drawer's CPU wake lock choice: disabled
        MMKV.defaultMMKV().encode("cpuWakeLock", false)
        open()
        home.connect()
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        val service = home.services.get<OpenSSHService>()!!
        // Sends the notification's first action, the restart.
        shadowOf(service).lastForegroundNotification.actions[0].actionIntent.send()
        // A second login shows a new SSH session, not the old one kept.
        home.services.await("a new login and CONNECTED") { ssh.logins.get() == 2 && VpnStatus2.isConnected() }
        assertEquals("again", roundTripViaSocks(home.socksPort, echo.port, "again"))
    }
}
