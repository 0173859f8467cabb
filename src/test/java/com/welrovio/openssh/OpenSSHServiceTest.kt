package com.welrovio.openssh

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.testing.EchoServer
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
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
import unnamed.ConnectionLevel
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class OpenSSHServiceTest {
    private val ssh = TestSshServer()
    private val echo = EchoServer()
    private lateinit var home: HomeScreen
    private val levels = CopyOnWriteArrayList<ConnectionLevel>()
    private val listener = object : VpnStatus2.StateListener {
        override fun onStateChanged(state: String, message: String, level: ConnectionLevel, intent: Intent?) {
            levels.add(level)
        }
    }

    private fun open(password: String = ssh.password) {
        TestConfig.write(RuntimeEnvironment.getApplication(), listOf(TestConfig.localServer(ssh, password = password)),
            listOf(Option(method = "Direct", name = "Direct")))
        home = HomeScreen()
        VpnStatus2.addStateListener(listener)
    }

    @After
    fun tearDown() {
        if (::home.isInitialized) home.close()
        VpnStatus2.removeListeners(listener)
        echo.close()
        ssh.close()
    }

    private fun statusText(): String? = shadowOf(home.activity.getSystemService(NotificationManager::class.java))
        .getNotification("openvpn_bg".hashCode())?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun directConnectFromHomeCarriesTrafficOverSshAndDisconnectStopsIt() {
        open()
        home.connect(consent = true)
        assertEquals("through the tunnel", roundTripViaSocks(home.socksPort, echo.port, "through the tunnel"))
        assertEquals("127.0.0.1:${home.socksPort}", Tun2Socks.socksServer)
        // The byte counts reach the status notification
        home.services.await("the traffic in the notification") { statusText()?.startsWith("↓") == true }

        home.disconnect()
        home.services.await("DISCONNECTED") { !VpnStatus2.isTunnelActive() }
        assertNull(home.services.get<TunnelVpnService>())
        assertTrue(runCatching { roundTripViaSocks(home.socksPort, echo.port, "x") }.isFailure)
    }

    @Test
    fun wrongPasswordEndsInAuthFailedAndStopsTheService() {
        open(password = "wrong")
        home.pressConnect()
        home.services.await("AUTH_FAILED and the service's stop") {
            ConnectionLevel.LEVEL_AUTH_FAILED in levels && home.services.get<OpenSSHService>() == null
        }
        assertFalse(ConnectionLevel.LEVEL_CONNECTED in levels)
        assertEquals(0, ssh.logins.get())
    }

    @Test
    fun restartFromTheNotificationReconnects() {
        open()
        home.connect()
        val service = home.services.get<OpenSSHService>()!!
        shadowOf(service).lastForegroundNotification.actions[0].actionIntent.send()
        home.services.await("a new login and CONNECTED") { ssh.logins.get() == 2 && VpnStatus2.isConnected() }
        assertEquals("again", roundTripViaSocks(home.socksPort, echo.port, "again"))
    }
}
