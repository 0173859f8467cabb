package com.welrovio.cloakme.presentation.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.TestAdFill
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.testing.ExitTrap
import com.welrovio.cloakme.testing.LocalServer
import com.welrovio.cloakme.testing.RESOURCES
import com.welrovio.cloakme.testing.TestConfig
import com.welrovio.cloakme.testing.dialog
import com.welrovio.cloakme.testing.dropTestKeys
import com.welrovio.cloakme.testing.drawer
import com.welrovio.cloakme.testing.home
import com.welrovio.cloakme.testing.online
import com.welrovio.cloakme.testing.toast
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.openssh.OpenSSHService
import com.welrovio.vpn_status.VpnStatus2
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.OptionAdapter
import unnamed.ServerAdapter

/** The home screen as StartingActivity.proceedToHome starts it, behind the launch checks. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearStatus() = VpnStatus2.reset()

    @After
    fun noKeys() = dropTestKeys()

    /**
     * idleFor advances the main looper's clock and runs the tasks that fall due, including delayed
     * ones.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A null action is a plain start. The fromLauncher extra matches the way
     * StartingActivity.proceedToHome starts this screen.
     */
    private fun controller(action: String? = null) = Robolectric.buildActivity(HomeActivity::class.java,
        Intent(app, HomeActivity::class.java).setAction(action).putExtra("fromLauncher", true)).setup().also { idle() }

    private fun start() = controller().get()

    private val HomeActivity.drawerLayout get() = findViewById<DrawerLayout>(R.id.drawer_layout)

    /** Draws frames as a device does, which moves the drawer's slide along. */
    private fun HomeActivity.frames() = Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)).let { canvas ->
        repeat(40) { window.decorView.draw(canvas); idle(16) }
    }

    @Test
    fun showsBothTabsTheDrawerAndEmptyListsWithoutAConfig() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.home_tabs)
        assertEquals(listOf("Home", "Logs"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Only visible items count; hidden menu entries are left out of the 14.
        assertEquals(14, activity.findViewById<NavigationView>(R.id.nav_view).menu.let { m -> (0 until m.size()).count { m.getItem(it).isVisible } })
        // The toolbar's menu button opens the drawer
        activity.findViewById<ViewGroup>(R.id.home_toolbar).let { t -> (0 until t.childCount).map(t::getChildAt).first { it is ImageButton } }.performClick()
        activity.frames()
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START))
        // Without resources each list holds only its placeholder
        val unavailable = listOf(app.getString(R.string.error_name_identifier))
        assertEquals(unavailable, (activity.home.spServer.adapter as ServerAdapter).titles.toList())
        assertEquals(unavailable, (activity.home.spOption.adapter as OptionAdapter).titles.toList())
    }

    @Test
    fun drawerItemsActAndTheDrawerCloses() {
        val activity = start()
        activity.drawerLayout.openDrawer(Gravity.START, false)
        // The wake-lock choice is stored
        activity.drawer(R.id.nav_wake_lock)
        dialog().findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("cpuWakeLock", false))
        activity.frames()
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START))

        // Updating the resources from a server that refuses ends in the error listener's message
        val refused = ServerSocket(0).use { it.localPort }
        MMKV.defaultMMKV().encode("Web", "http://127.0.0.1:$refused/resources")
        fun update() {
            activity.drawer(R.id.nav_update)
            // The update runs off the main thread. Sleeping gives it real time, and idle() runs
            // the result it posts. The wait is capped at 10 s.
            val deadline = System.currentTimeMillis() + 10_000
            while (activity.waitingDialog.isShowing && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                idle()
            }
            // Fails if the loop ended on the deadline with the dialog still up.
            assertFalse(activity.waitingDialog.isShowing)
        }
        update()
        assertEquals("Error: " + app.getString(R.string.there_is_no_internet_connection), toast())

        // A body that does not decrypt is refused; the encrypted resources are stored and the app starts again
        var body = "not encrypted"
        LocalServer { s ->
            s.getInputStream().bufferedReader().let { while (!it.readLine().isNullOrEmpty()) continue }
            s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n$body".toByteArray())
        }.use { web ->
            MMKV.defaultMMKV().encode("Web", "http://127.0.0.1:${web.port}/resources")
            update()
            assertEquals(app.getString(R.string.message_resources_update_failed), toast())
            // Keys are set before encrypting, so the body is encrypted with the test keys. noKeys
            // drops them after the test.
            TestConfig.setKeys()
            body = AppUtil.encrypt(RESOURCES)
            update()
        }
        assertTrue(File(app.filesDir, "resources/config.json").readText().contains("Hosted"))
        assertEquals(AppUtil.getTodayDate().toLong(), MMKV.defaultMMKV().decodeLong("lastDateResourcesUpdate"))
        // A successful update restarts the app through StartingActivity and finishes this screen.
        assertEquals(StartingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAsksAndEachChoiceActs() {
        val activity = start()
        activity.drawerLayout.openDrawer(Gravity.START, false)
        // Back first closes the drawer
        activity.onBackPressed()
        activity.frames()
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START))
        // The first back press only closes the drawer; no dialog is shown yet.
        assertNull(ShadowDialog.getLatestDialog())

        fun choose(button: Int) {
            activity.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.getButton(button).performClick()
            idle()
        }
        choose(DialogInterface.BUTTON_NEGATIVE)
        // The negative button only dismisses the dialog, and the screen stays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)

        choose(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(app.getString(R.string.toast_minimize, app.getString(R.string.app_name)), toast())

        // Exit stops the tunnel on its way and ends the process
        var stops = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { stops++ }
        }, IntentFilter(OpenSSHService.stopBroadcastAction))
        // A CONNECTING state gives exit a tunnel to stop. The stop broadcast must arrive exactly
        // once.
        VpnStatus2.updateState("CONNECTING", "")
        // Exactly one exit is expected, with status 0, as ExitTrap records it.
        assertEquals(listOf(0), ExitTrap.run { choose(DialogInterface.BUTTON_POSITIVE) })
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(1, stops)
    }

    @Test
    fun theConnectShortcutPressesTheToggle() {
        online()
        val controller = controller("home.vpn_connect")
        val activity = controller.get()
        // The shortcut does not act at once; nothing is started until the toggle runs.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // A second later the toggle asks for the VPN consent; given, it connects, which without
        // resources asks for them again
        idle(1000)
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null)
        idle()
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.waitingDialog))

        // The shortcut again, to the running screen
        activity.waitingDialog.dismiss()
        // A second intent to the same running activity. After another second the consent is asked
        // for again from the same component.
        controller.newIntent(Intent(app, HomeActivity::class.java).setAction("home.vpn_disconnect"))
        idle(1000)
        assertEquals(consent.component, shadowOf(activity).nextStartedActivityForResult.intent.component)
    }

    @Test
    fun adsShowWhenTheyFill() {
        // The finally block restores no-fill, so later tests get no ads.
        TestAdFill.fillLoads(1)
        try {
            // Resources fetched today: once connected, the interstitial's turn
            MMKV.defaultMMKV().encode("lastDateResourcesUpdate", AppUtil.getTodayDate().toLong())
            val home = start().home
            assertEquals(View.VISIBLE, home.viewBinding.adView.visibility)
            VpnStatus2.updateState("CONNECTED", "")
            idle()
            // Shown and dismissed: thanks, and the next one is loaded
            assertTrue(home.interstitialAdPending)
            assertEquals(app.getString(R.string.toast_ad_thank_you), toast())
            assertNotNull(home.interstitialAd)
        } finally {
            TestAdFill.noFill()
        }
    }
}
