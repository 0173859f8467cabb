package com.welrovio.cloakme.presentation.home

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.CustomActivity
import com.welrovio.cloakme.presentation.SettingsActivity
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.FileUtil
import com.welrovio.cloakme.util.UpdateUtil
import com.welrovio.vpn_status.VpnStatus2
import java.net.ServerSocket
import java.security.Permission
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.OptionAdapter
import unnamed.ServerAdapter

/** The home screen as StartingActivity.proceedToHome starts it, behind the launch checks. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearStatus() = VpnStatus2.reset()

    @After
    fun dropKeys() {
        AppUtil.signatureKey = null
        AppUtil.secretKey = null
    }

    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun start(intent: Intent = Intent(app, HomeActivity::class.java).putExtra("fromLauncher", true)) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }

    private fun HomeActivity.home() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    private fun HomeActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)

    /** Draws frames as a device would, which moves the drawer's slide along. */
    private fun HomeActivity.frames() = Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)).let { canvas ->
        repeat(40) { window.decorView.draw(canvas); idle(16) }
    }

    @Test
    fun showsBothTabsTheDrawerAndEmptyListsWithoutAConfig() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.home_tabs)
        assertEquals(listOf("Home", "Logs"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(14, activity.findViewById<NavigationView>(R.id.nav_view).menu.let { m -> (0 until m.size()).count { m.getItem(it).isVisible } })
        // The toolbar's menu button
        activity.findViewById<ViewGroup>(R.id.home_toolbar).let { t -> (0 until t.childCount).map(t::getChildAt).first { it is ImageButton } }.performClick()
        activity.frames()
        assertTrue(activity.drawer().isDrawerOpen(Gravity.START))
        // Without resources each list holds only its placeholder
        val home = activity.home()
        val unavailable = app.getString(R.string.error_name_identifier)
        assertEquals(listOf(unavailable), (home.spServer.adapter as ServerAdapter).titles.toList())
        assertEquals(listOf(unavailable), (home.spOption.adapter as OptionAdapter).titles.toList())
    }

    @Test
    fun theListsFillFromTheResourcesAndTheCustomServers() {
        UpdateUtil.applyUpdate(app, JSONObject("""{
            "Servers": [{"name": "Hosted", "flag": "xx", "host": "127.0.0.1", "SSH": 1}],
            "Options": [{"name": "Plain", "method": "Direct"}],
            "CustomOptions": [{"name": "Own payload", "method": "Direct Payload"}]}"""))
        val controller = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        val activity = controller.get()
        idle()
        val home = activity.home()
        assertEquals(listOf("Hosted"), (home.spServer.adapter as ServerAdapter).titles.toList())
        assertEquals(listOf("Plain"), (home.spOption.adapter as OptionAdapter).titles.toList())
        home.viewBinding.swCustom.isChecked = true
        idle()
        assertEquals(listOf("Own payload"), (home.spOption.adapter as OptionAdapter).titles.toList())

        // The drawer's custom screen saves a server (encrypted, with keys the test makes) and says so
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_custom, 0)
        val custom = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CustomActivity::class.java.name, custom.component!!.className)
        AppUtil.signatureKey = "test-signature"
        AppUtil.secretKey = "test-secret"
        FileUtil.writeFile(app.filesDir.absolutePath, "customServer", """{"Servers": [{"name": "Mine", "host": "127.0.0.1", "SSH": 1}]}""", false)
        controller.pause()
        shadowOf(activity).receiveResult(custom, Activity.RESULT_OK, Intent().putExtra("refreshServers", true))
        controller.resume()
        idle()
        assertEquals(listOf("Mine", "Hosted"), (home.spServer.adapter as ServerAdapter).titles.toList())
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val activity = start()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.drawer().openDrawer(Gravity.START, false)
        nav.menu.performIdentifierAction(R.id.nav_settings, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.frames()
        assertFalse(activity.drawer().isDrawerOpen(Gravity.START))

        // The wake-lock choice is stored
        nav.menu.performIdentifierAction(R.id.nav_wake_lock, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(MMKV.defaultMMKV().decodeBool("cpuWakeLock", false))

        // Updating the resources from a server that refuses ends in the error listener's message
        val refused = ServerSocket(0).use { it.localPort }
        MMKV.defaultMMKV().encode("Web", "http://127.0.0.1:$refused/resources")
        nav.menu.performIdentifierAction(R.id.nav_update, 0)
        assertTrue(activity.waitingDialog.isShowing)
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.waitingDialog.isShowing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertFalse(activity.waitingDialog.isShowing)
        assertEquals("Error: " + app.getString(R.string.there_is_no_internet_connection), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAsksAndEachChoiceActs() {
        val activity = start()
        activity.drawer().openDrawer(Gravity.START, false)
        // Back first closes the drawer
        activity.onBackPressed()
        activity.frames()
        assertFalse(activity.drawer().isDrawerOpen(Gravity.START))

        fun choose(button: Int) {
            activity.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.getButton(button).performClick()
            idle()
        }
        choose(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)

        choose(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(app.getString(R.string.toast_minimize, app.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast())

        // Exit stops the tunnel and ends the process: the exit is caught here
        VpnStatus2.updateState("CONNECTED", "")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            val exit = assertThrows(SecurityException::class.java) { choose(DialogInterface.BUTTON_POSITIVE) }
            assertEquals("exit 0", exit.message)
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theConnectShortcutPressesTheToggle() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).setAction("home.vpn_connect")).setup()
        val activity = controller.get()
        idle()
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
        // A second later the toggle asks for the VPN consent; given, it connects, which without
        // resources asks for them again
        idle(1000)
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null)
        idle()
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.waitingDialog))

        // The shortcut again, to the running screen
        activity.waitingDialog.dismiss()
        controller.newIntent(Intent(app, HomeActivity::class.java).setAction("home.vpn_disconnect"))
        idle(1000)
        assertEquals(consent.component, shadowOf(activity).nextStartedActivityForResult.intent.component)
    }
}
