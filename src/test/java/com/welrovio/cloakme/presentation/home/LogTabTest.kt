package com.welrovio.cloakme.presentation.home

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.welrovio.cloakme.R
import com.welrovio.openssh.tunnel.vpn.TunnelVpnService
import com.welrovio.vpn_status.VpnStatus2
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.PreferenceHolder

/** The Logs tab of the home screen shows what the app logs through VpnStatus2. */
@RunWith(RobolectricTestRunner::class)
class LogTabTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearStatus() = VpnStatus2.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Starts the home screen as the launch screen does and selects the Logs tab. */
    private fun openLogs(): Pair<HomeActivity, LogFragment> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        // Tab 1 is Logs; tab 0 is Home.
        activity.findViewById<TabLayout>(R.id.home_tabs).getTabAt(1)!!.select()
        idle()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<LogFragment>().single()
    }

    /** The rows the list shows, without their time ("10:42 AM "). */
    private fun row(log: LogFragment, i: Int) =
        (log.listView.adapter.getView(i, null, log.listView) as TextView).text.toString().replace(Regex("^[0-9:]+ [AP]M "), "")

    private fun rows(log: LogFragment) = (0 until log.listView.count).map { row(log, it) }

    @Test
    fun entriesShowInOrderFilteredAndCapped() {
        // The verbosity and time format the tab saved last time (activity preferences): info and above, no time
        app.getSharedPreferences("presentation.home.HomeActivity", 0).edit().putInt("verbositylevel", 2)
            .putInt("logtimeformat", 0).commit()
        VpnStatus2.logInfo("before the tab")
        val (_, log) = openLogs()
        VpnStatus2.logDebug("debug detail")
        VpnStatus2.logWarning(com.welrovio.openssh.R.string.local_ip_address, "10.0.0.2")
        // The markup is rendered, so the row reads "failed", not the tags.
        VpnStatus2.logError("<b>failed</b>")
        idle()
        // The log is the whole app's: what other parts log meanwhile (a tunnel ending) may stand between
        val mine = listOf("before the tab", app.getString(com.welrovio.openssh.R.string.local_ip_address, "10.0.0.2"), "failed")
        // "debug detail" is kept in the filter so that, if it were shown, the equality would fail.
        // The verbosity level is meant to hide it.
        assertEquals(mine, rows(log).filter { it in mine || it == "debug detail" })
        // Shown without a time, as saved
        val shownAsIs = (0 until log.listView.count).map { (log.listView.adapter.getView(it, null, log.listView) as TextView).text.toString() }
        assertTrue("before the tab" in shownAsIs)

        for (i in 1..1000) VpnStatus2.logInfo("line $i")
        idle()
        // VpnStatus2 keeps at most 1000 entries.
        assertEquals(1000, VpnStatus2.logs.size)
        // Holding 1001, the tab dropped its oldest 50 (the first entries and lines 1 to 46 or fewer)
        val shown = rows(log)
        assertTrue(shown.size in 954..999)
        assertEquals((1001 - shown.size..1000).map { "line $it" }, shown)
    }

    @Test
    fun menuItemClearsAndLongPressCopiesAnEntry() {
        VpnStatus2.logInfo("old entry")
        val (activity, log) = openLogs()
        VpnStatus2.logInfo("kept entry")
        idle()
        // childCount covers only the rows laid out on screen. The last one matching is the newest
        // entry.
        val row = (0 until log.listView.childCount).map { log.listView.getChildAt(it) as TextView }.last { it.text.endsWith("kept entry") }
        row.performLongClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(row.text.toString(), clip.getItemAt(0).text.toString())
        assertEquals(app.getString(com.welrovio.openssh.R.string.copied_entry), ShadowToast.getTextOfLatestToast())

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_copy))
        idle()
        // After action_copy, the log starts with the copy_action text, and the earlier entries are
        // gone.
        assertEquals(app.getString(R.string.copy_action), VpnStatus2.logs.first.toDisplayString(app))
        VpnStatus2.logInfo("new entry")
        idle()
        val shown = rows(log)
        assertEquals(listOf(app.getString(R.string.copy_action), "new entry"), listOf(shown.first(), shown.last()))
        assertFalse(shown.any { it.endsWith("entry") && it != "new entry" })
    }

    @Test
    fun stateAndTrafficReachBothTabs() {
        val (activity, log) = openLogs()
        VpnStatus2.updateState("CONNECTING", "Connecting to 127.0.0.1")
        VpnStatus2.updateByteCount(2048, 1024)
        idle()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        assertEquals("Connecting to 127.0.0.1", home.viewBinding.edtSearch.text.toString())
        assertTrue(rows(log).contains("CONNECTING Connecting to 127.0.0.1"))
        // 2048 bytes show as "2.0 kB" and 1024 as "1.0 kB", in the Home tab and in the Logs tab's
        // text.
        assertEquals("2.0 kB", home.viewBinding.hostText.text.toString())
        assertEquals("1.0 kB", home.viewBinding.portText.text.toString())
        assertTrue(log.logTextView.text.toString(), log.logTextView.text.contains("2.0 kB"))
    }

    /** The VPN settings line that TunnelVpnService logs when the tunnel hands it the SOCKS forward. */
    private fun vpnSettingsLine(): String {
        // Clears the log so the line found comes from this service start, not an earlier one.
        VpnStatus2.reset()
        val intent = Intent(app, TunnelVpnService::class.java).putExtra("server", "127.0.0.1")
            .putExtra(TunnelVpnService.EXTRA_SOCKS_SERVER, "127.0.0.1:1080")
            .putExtra(TunnelVpnService.EXTRA_SECRETS, arrayOf("127.0.0.1"))
        val service = Robolectric.buildService(TunnelVpnService::class.java, intent).create().startCommand(0, 1)
        try {
            val deadline = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < deadline) {
                // The service logs from another thread, so the entries are read under the
                // VpnStatus2 class lock and copied to strings there.
                synchronized(VpnStatus2::class.java) { VpnStatus2.logs.map { it.toDisplayString(app) } }
                    .firstOrNull { it.startsWith("VPN: SOCKS") }?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("no VPN settings logged")
        } finally {
            // Stops the service even when no line was logged.
            service.destroy()
        }
    }

    @Test
    fun secretsAreMaskedUnlessProtectionIsOff() {
        // With protection on, the host is shown as eight asterisks and the port is kept. Turning
        // protegerConfig off shows the host.
        assertTrue(vpnSettingsLine().startsWith("VPN: SOCKS ********:1080,"))
        PreferenceHolder(app).preferences.edit().putBoolean("protegerConfig", false).commit()
        assertTrue(vpnSettingsLine().startsWith("VPN: SOCKS 127.0.0.1:1080,"))
    }
}
