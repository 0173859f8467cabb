package com.welrovio.cloakme.presentation.home

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.testing.EchoServer
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.StartedServices
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
import com.welrovio.cloakme.testing.freePort
import com.welrovio.common.service.PingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** The server list's latency per server, and the keep-alive pinger that runs with the tunnel. */
@RunWith(RobolectricTestRunner::class)
class LatencyAndPingerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun serverListShowsLatencyInItsBandOrTimedOut() {
        EchoServer().use { open ->
            // Listed by name: the listening port first, then a closed one.
            val servers = listOf("Open" to open.port, "Shut" to freePort()).map { Server(name = it.first, host = "127.0.0.1", SSH = it.second) }
            TestConfig.write(app, servers, listOf(Option("Direct", "Direct")))
            val home = HomeScreen()
            val list = home.fragment.spServer
            // The rows are built once and their status is updated in place; "..." marks a ping
            // still pending.
            val rows = (0..1).map { list.adapter.getDropDownView(it, null, list) }
            fun status(row: View) = row.findViewById<TextView>(R.id.row_status)
            home.services.await("both pings") { rows.none { status(it).text == "..." } }

            // A reachable server shows "N ms" in green. The closed port shows timed_out in gray.
            assertTrue(status(rows[0]).text.toString(), status(rows[0]).text.matches(Regex("\\d+ ms")))
            assertEquals(Color.GREEN, status(rows[0]).currentTextColor)
            assertEquals(app.getString(R.string.timed_out), status(rows[1]).text.toString())
            assertEquals(Color.GRAY, status(rows[1]).currentTextColor)
            assertEquals(View.VISIBLE, home.fragment.viewBinding.ivRefreshServer.visibility)
        }
    }

    @Test
    fun pingerRunsWhileConnectedAndEndsOnDisconnect() {
        TestSshServer().use { ssh ->
            TestConfig.write(app, listOf(TestConfig.localServer(ssh)), listOf(Option("Direct", "Direct")))
            val home = HomeScreen()
            try {
                home.connect(true)
                home.services.await("the pinger") { home.services.get<PingService>()?.pingProcess != null }
                val ping = home.services.get<PingService>()!!.pingProcess!!
                assertTrue(ping.isAlive)
                // The ping process gets the server host as its only argument.
                assertEquals(listOf("127.0.0.1"), ping.info().arguments().get().toList())

                home.disconnect()
                home.services.pump()
                // After disconnect, the ping process must exit within 5 s.
                assertTrue(ping.waitFor(5, TimeUnit.SECONDS))
                assertFalse(StartedServices.logText(), home.services.running.containsKey(PingService::class.java))
            } finally {
                home.close()
            }
        }
    }
}
