package com.welrovio.cloakme.presentation.home

import android.app.NotificationManager
import android.os.Looper
import com.google.android.gms.ads.TestAdFill
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.testing.HomeScreen
import com.welrovio.cloakme.testing.StartedServices
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.TestSshServer
import com.welrovio.cloakme.testing.click
import com.welrovio.cloakme.testing.dialog
import com.welrovio.cloakme.testing.home
import com.welrovio.cloakme.testing.startHome
import com.welrovio.cloakme.testing.text
import com.welrovio.cloakme.testing.toast
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.services.TimerService
import com.welrovio.vpn_status.VpnStatus2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The usage-time credit: first-run grant, the timer while connected, rewarded time, redeem and share. */
@RunWith(RobolectricTestRunner::class)
class TimeCreditTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mmkv = MMKV.defaultMMKV()
    /**
     * One hour in milliseconds; the credit is stored in milliseconds.
     */
    private val hour = 3_600_000L
    private var home: HomeScreen? = null

    @After
    fun close() {
        TestAdFill.noFill()
        home?.close()
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun credit() = mmkv.decodeLong("userTime", 0L)

    /** Home's countdown shows the credit left. */
    private fun assertLabelShowsCredit(home: HomeScreen) {
        // The label reads like "2h:10m:00s"; the hours part appears only when there are hours.
        val (h, m, s) = Regex("(?:(\\d+)h:)?(\\d+)m:(\\d+)s").matchEntire(home.fragment.tvTimeCredit.text)!!.destructured
        // For example, "2h:10m:00s" is (2*60+10)*60 = 7800 s, which matches a credit of 7_800_000
        // ms. A 2 s tolerance is allowed.
        assertEquals(credit() / 1000.0, (h.ifEmpty { "0" }.toDouble() * 60 + m.toDouble()) * 60 + s.toDouble(), 2.0)
    }

    @Test
    fun timerSpendsTheCreditWhileConnectedAndEndsTheTunnelAtZero() {
        TestSshServer().use { ssh ->
            TestConfig.write(app, listOf(TestConfig.localServer(ssh)), listOf(Option("Direct", "Direct")))
            // 20 s is under the 30 s threshold, so the connect below refills the credit.
            mmkv.encode("userTime", 20_000L)
            val home = HomeScreen().also { home = it }
            home.connect(true)
            // Under 30 s left, connecting refills the credit to 10 minutes.
            assertEquals(600_000L, mmkv.decodeLong("userTime", 0L))
            home.services.await("the timer") { home.services.get<TimerService>() != null }

            idle(60)
            // 600_000 − 60_000 = 540_000 ms after 60 s connected.
            assertEquals(540_000.0, credit().toDouble(), 2000.0)
            assertLabelShowsCredit(home)
            // Runs the clock 2 s past the remaining credit, so the timer reaches zero.
            idle(credit() / 1000 + 2)
            // A default of -1 tells a missing key apart from a credit of 0.
            assertEquals(0L, mmkv.decodeLong("userTime", -1L))
            home.services.await("the tunnel to stop") { home.services.get<OpenSSHService>() == null && !VpnStatus2.isConnected() }
            assertTrue(StartedServices.logText().contains(app.getString(R.string.time_credit_over)))
            val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single {
                it.channelId == "access_renew"
            }
            assertEquals(app.getString(R.string.message_config_notify_expired), shadowOf(notice).contentText)

            // Reconnecting refills the credit; a reward while connected restarts the timer on the new credit.
            home.connect()
            home.services.await("the timer") { home.services.get<TimerService>() != null }
            val timer = home.services.get<TimerService>()
            TestAdFill.fillLoads(1)
            home.fragment.btnAddTime.performClick()
            idle(1)
            home.services.pump()
            // The reward replaces the timer with a new instance.
            assertNotSame(timer, home.services.get<TimerService>())
            // The 600_000 refill, less the 1 s idled, plus a 2-hour reward.
            assertEquals(599_000.0 + 2 * hour, credit().toDouble(), 2000.0)
            assertLabelShowsCredit(home)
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
        assertEquals(app.getString(R.string.message_requesting_ad), toast())
        idle(1)
        assertEquals(600_000L + 2 * hour, mmkv.decodeLong("userTime", 0L))
        assertEquals("2h:10m:00s", fragment.tvTimeCredit.text.toString())
        // The reward stores a cooldown mark, and the button then counts down.
        assertTrue(mmkv.decodeLong("timerAdHome", 0L) > 0)
        assertTrue(fragment.btnAddTime.text.matches(Regex("Wait \\d+s")))

        fragment.btnAddTime.performClick()
        assertTrue(toast()!!.startsWith("Rewards renew in"))
        assertEquals(600_000L + 2 * hour, mmkv.decodeLong("userTime", 0L))
        // After 61 s the cooldown has passed and the button is enabled again.
        idle(61)
        assertEquals(app.getString(R.string.status_enable), fragment.btnAddTime.text.toString())
    }

    @Test
    fun anAdRequestThatFailsAfterTheUserLeftHomeIsDropped() {
        val controller = startHome()
        // No fill is set here, so the ad request ends in no-fill.
        controller.get().home.btnAddTime.performClick()
        // The no-fill answer arrives once the screen is gone: it has nowhere to show its message
        controller.pause().stop().destroy()
        idle(1)
        // The test passes if the late no-fill answer does not throw on the destroyed screen.
        assertTrue(controller.get().isDestroyed)
    }

    @Test
    fun redeemAndShareEndInTheirErrorWithoutAUrl() {
        // 3 hours is stored, so the test can check that a failed request leaves the credit
        // unchanged.
        mmkv.encode("userTime", 3 * hour)
        val home = HomeScreen().also { home = it }
        val error = "Error: " + app.getString(R.string.error_unexpected)
        for ((item, input) in listOf(R.id.menuSpeedTest to "ABC123", R.id.menuRemainingTime to "2")) {
            shadowOf(home.activity).clickMenuItem(item)
            dialog().text(R.id.etInput, input)
            dialog().click(R.id.btnConfirm)
            home.services.await("the request's error") { toast() == error }
            assertTrue(!home.fragment.processingDialog.isShowing)
            assertEquals(3 * hour, mmkv.decodeLong("userTime", 0L))
            // Clears the toast, so the next item's await cannot match this item's error.
            ShadowToast.reset()
        }
    }
}
