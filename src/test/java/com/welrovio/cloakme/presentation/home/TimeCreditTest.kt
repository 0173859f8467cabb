package com.welrovio.cloakme.presentation.home

import android.app.NotificationManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.google.android.gms.ads.TestAdFill
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.StartedServices
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
import com.welrovio.cloakme.testing.latestToastText
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.services.TimerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The usage-time credit: first-run grant, the timer while connected, rewarded time, redeem and share. */
@RunWith(RobolectricTestRunner::class)
class TimeCreditTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mmkv = MMKV.defaultMMKV()
    private val hour = 3_600_000L
    private var home: HomeScreen? = null

    @After
    fun close() {
        TestAdFill.noFill()
        home?.close()
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun timerSpendsTheCreditWhileConnectedAndEndsTheTunnelAtZero() {
        TestSshServer().use { ssh ->
            TestConfig.write(app, listOf(TestConfig.localServer(ssh)), listOf(Option("Direct", "Direct")))
            mmkv.encode("userTime", 20_000L)
            val home = HomeScreen().also { home = it }
            home.connect(true)
            // Under 30 s left, connecting refills the credit to 10 minutes.
            assertEquals(600_000L, mmkv.decodeLong("userTime", 0L))
            home.services.await("the timer") { home.services.get<TimerService>() != null }

            idle(60)
            assertEquals(540_000.0, mmkv.decodeLong("userTime", 0L).toDouble(), 2000.0)
            // Home's countdown shows the same credit.
            val (m, s) = Regex("(\\d+)m:(\\d+)s").matchEntire(home.fragment.tvTimeCredit.text)!!.destructured
            assertEquals(mmkv.decodeLong("userTime", 0L) / 1000.0, m.toDouble() * 60 + s.toDouble(), 2.0)
            idle(541)
            assertEquals(0L, mmkv.decodeLong("userTime", -1L))
            home.services.await("the tunnel to stop") { home.services.get<OpenSSHService>() == null }
            assertTrue(StartedServices.logText().contains(app.getString(R.string.time_credit_over)))
            val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single {
                it.channelId == "access_renew"
            }
            assertEquals(app.getString(R.string.message_config_notify_expired), shadowOf(notice).contentText)
        }
    }

    @Test
    fun firstRunGrantThenARewardAddsHoursAndStartsTheCooldown() {
        val home = HomeScreen().also { home = it }
        val fragment = home.fragment
        assertEquals(600_000L, mmkv.decodeLong("userTime", 0L))
        assertEquals("10m:00s", fragment.tvTimeCredit.text.toString())

        TestAdFill.fillLoads(5)
        fragment.btnAddTime.performClick()
        assertEquals(app.getString(R.string.message_requesting_ad), latestToastText())
        idle(1)
        assertEquals(600_000L + 2 * hour, mmkv.decodeLong("userTime", 0L))
        assertEquals("2h:10m:00s", fragment.tvTimeCredit.text.toString())
        assertTrue(mmkv.decodeLong("timerAdHome", 0L) > 0)
        assertTrue(fragment.btnAddTime.text.matches(Regex("Wait \\d+s")))

        fragment.btnAddTime.performClick()
        assertTrue(latestToastText()!!.startsWith("Rewards renew in"))
        assertEquals(600_000L + 2 * hour, mmkv.decodeLong("userTime", 0L))
        idle(61)
        assertEquals(app.getString(R.string.status_enable), fragment.btnAddTime.text.toString())
    }

    @Test
    fun redeemAndShareEndInTheirErrorWithoutAUrl() {
        mmkv.encode("userTime", 3 * hour)
        val home = HomeScreen().also { home = it }
        val error = "Error: " + app.getString(R.string.error_unexpected)
        for ((item, input) in listOf(R.id.menuSpeedTest to "ABC123", R.id.menuRemainingTime to "2")) {
            shadowOf(home.activity).clickMenuItem(item)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.etInput).setText(input)
            dialog.findViewById<Button>(R.id.btnConfirm).performClick()
            home.services.await("the request's error") { latestToastText() == error }
            assertTrue(!home.fragment.processingDialog.isShowing)
            assertEquals(3 * hour, mmkv.decodeLong("userTime", 0L))
            ShadowToast.reset()
        }
    }
}
