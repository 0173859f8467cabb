package com.welrovio.cloakme.presentation

import android.content.ClipboardManager
import android.content.Intent
import android.os.PowerManager
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.TestAdFill
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.testing.*
import com.welrovio.cloakme.util.ConfigUtil
import com.welrovio.openssh.OpenSSHService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DrawerAndSettingsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens a drawer item and returns the intent it started, without building the next screen.
     */
    private fun HomeActivity.opened(id: Int): Intent = shadowOf(this).run { drawer(id); nextStartedActivity }

    /**
     * Checks that the drawer item starts T before building it; reified makes T::class.java usable.
     */
    private inline fun <reified T : android.app.Activity> HomeActivity.screen(id: Int): T {
        val intent = opened(id)
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Fails when nothing was copied.
     */
    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun settingsAreCheckedStoredAndReadByTheTunnel() {
        val settings = startHome().get().screen<SettingsActivity>(R.id.nav_settings)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Opens an input dialog from a link, enters the value and confirms. Returns the field's
        // error, or null when the value was accepted.
        fun resolver(link: Int, value: String): String? {
            settings.findViewById<View>(link).performClick()
            idle()
            return dialog().run {
                text(R.id.etInput, value)
                click(R.id.btnConfirm)
                findViewById<EditText>(R.id.etInput).error?.toString()
            }
        }
        settings.findViewById<SwitchCompat>(R.id.dnsSwitch).isChecked = true
        // Three parts are a format error. A part above 255 is refused too.
        assertEquals(settings.getString(R.string.err_invalid_ipv4_format), resolver(R.id.tvChangeDns, "1.2.3"))
        assertEquals(settings.getString(R.string.err_invalid_port_number), resolver(R.id.tvChangeDns, "1.2.3.300"))
        // A leading zero is accepted and dropped, so 09 is stored as 9. Turning the switch on
        // stores dnsForward as true.
        assertNull(resolver(R.id.tvChangeDns, "9.9.9.09"))
        assertEquals("9.9.9.9", prefs.getString("dnsResolver", null))
        assertTrue(prefs.getBoolean("dnsForward", false))
        // 70000 is above 65535.
        assertEquals(settings.getString(R.string.err_invalid_port_number), resolver(R.id.tvChangeUdp, "70000"))
        // Pasted text that is no number
        assertEquals(settings.getString(R.string.err_invalid_port_number), resolver(R.id.tvChangeUdp, "port"))
        assertNull(resolver(R.id.tvChangeUdp, "7400"))
        // Only the port is typed; it is stored with the loopback host in front, and the label
        // shows just the port.
        assertEquals("127.0.0.1:7400", prefs.getString("udpResolver", null))
        assertEquals(settings.getString(R.string.label_current, "7400"), settings.findViewById<TextView>(R.id.tvCurrentUdp).text)

        // The tunnel service vibrates when it stops only while vibration is on
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        settings.findViewById<SwitchCompat>(R.id.vibrateSwitch).isChecked = false
        Robolectric.buildService(OpenSSHService::class.java).create().get().stopTunnel()
        assertFalse(vibrator.isVibrating)
        settings.findViewById<SwitchCompat>(R.id.vibrateSwitch).isChecked = true
        Robolectric.buildService(OpenSSHService::class.java).create().get().stopTunnel()
        // The stop vibrates for 100 ms.
        assertEquals(100, vibrator.milliseconds)
    }

    @Test
    fun logoutClearsTheDataButKeepsTheTimeCredit() {
        val home = startHome().get()
        // 5 hours is 18,000,000 ms, and it must survive the logout.
        home.home.setUserTime(5 * 3600_000L)
        MMKV.defaultMMKV().encode("chosenServer", 1)
        shadowOf(home).clickMenuItem(R.id.menuLogout)
        assertEquals(home.getString(R.string.message_clear_data), dialog().message)
        dialog().click(R.id.confirmBtn)
        assertEquals(5 * 3600_000L, MMKV.defaultMMKV().decodeLong("userTime"))
        // chosenServer is removed, so the default comes back.
        assertEquals(-1, MMKV.defaultMMKV().decodeInt("chosenServer", -1))
        assertNull(ConfigUtil.instance!!.configJson)
        // Logout returns to StartingActivity and finishes Home.
        assertEquals(StartingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun drawerDialogsAndLinks() {
        val home = startHome().get()
        MMKV.defaultMMKV().encode("deviceId", "device-42")
        home.drawer(R.id.nav_device_id)
        assertEquals("device-42", dialog().message)
        dialog().click(R.id.confirmBtn)
        assertEquals("device-42", clip())

        // The first time, confirming opens the system setting. Once the app is exempt, only a
        // toast is shown.
        home.drawer(R.id.nav_battery)
        dialog().click(R.id.confirmBtn)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(home).nextStartedActivity.action)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        home.drawer(R.id.nav_battery)
        assertEquals(home.getString(R.string.message_already_set), toast())

        assertEquals("https://t.me/joinchat/xxx", home.opened(R.id.nav_telegram).dataString)
        assertEquals("https://chat.whatsapp.com/xxx", home.opened(R.id.nav_whatsapp).dataString)
        // The host has no radio info screen
        shadowOf(app).checkActivities(true)
        home.drawer(R.id.nav_network_info)
        assertEquals(home.getString(R.string.toast_function_not_supported), toast())

        // Given only a host, the generator's defaults give a single CONNECT with a Host header,
        // which is copied to the clipboard.
        home.drawer(R.id.nav_payload_generator)
        dialog().run {
            idle()
            text(R.id.etHost, "bug.example")
            click(R.id.btnSave)
        }
        assertEquals("CONNECT [host_port] [protocol][crlf]Host: bug.example[crlf][crlf]", clip())
    }

    @Test
    fun speedTestContestAndAbout() {
        val home = startHome().get()
        val speed = home.screen<SpeedTestActivity>(R.id.nav_speed_test)
        val web = shadowOf(speed.viewBinding.webView)
        assertEquals("https://speedtest.example", web.lastLoadedUrl)
        // Reaching 100 % hides the progress bar.
        web.webChromeClient.onProgressChanged(speed.viewBinding.webView, 100)
        assertEquals(View.GONE, speed.viewBinding.progressBar.visibility)

        MMKV.defaultMMKV().encode("deviceId", "device-42")
        // Only one ad load is filled, so the contest gets an interstitial; every later load fails.
        TestAdFill.fillLoads(1)
        val contest = home.screen<ContestActivity>(R.id.nav_contest)
        TestAdFill.noFill()
        assertEquals(contest.getString(R.string.format_device_id, "device-42"), contest.viewBinding.deviceIdText.text.toString())
        // The ad SDK could not show the loaded interstitial: it is dropped and the rewarded ad is asked for
        contest.interstitialAd!!.fullScreenContentCallback!!.onAdFailedToShowFullScreenContent(
            AdError(1, "The ad can not be shown when app is not in foreground.", "com.google.android.gms.ads"))
        idle()
        assertNull(contest.interstitialAd)
        assertTrue(toasted(contest.getString(R.string.reward_pending)))
        contest.btnEarnPoints.performClick()
        assertEquals(contest.getString(R.string.toast_popup_ad_about_to_show), toast())
        // Without the app's key the contest server is unknown: the ranking asked for after 3 s fails
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The reply comes off the main thread. The loop polls for up to 10 s, idling the main
        // looper between 20 ms sleeps.
        val end = System.currentTimeMillis() + 10_000
        while (toast() != contest.getString(R.string.toast_error_getting_ranking) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertEquals(contest.getString(R.string.toast_error_getting_ranking), toast())
        // This month's points were asked for too
        assertTrue(toasted(contest.getString(R.string.toast_error_getting_points)))

        val about = home.screen<AboutActivity>(R.id.nav_about)
        assertTrue(about.findViewById<TextView>(R.id.aboutTxt).text.startsWith("SSH VPN tunnels your connection"))
    }
}
