package com.welrovio.cloakme.presentation.home

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ironsource.mediationsdk.IronSource
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.ConfigUtil
import com.welrovio.cloakme.util.FileUtil
import com.welrovio.cloakme.util.UpdateUtil
import com.welrovio.openssh.OpenSSHService
import com.welrovio.vpn_status.VpnStatus2
import java.io.File
import java.security.GeneralSecurityException
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActionDispatcher
import unnamed.NoOpAction
import unnamed.DelayedRunnable
import unnamed.DelegatingCallback
import unnamed.DispatchRunnable
import unnamed.PageAdapter
import unnamed.ResourcesRequest
import unnamed.createMessageDialog
import unnamed.createProgressDialog
import unnamed.showToast

/**
 * The home screen: a toolbar, the drawer and the Home and Logs tabs. It reads the config into
 * ConfigUtil, feeds the byte counts to the view model, fetches the resources again on request and
 * asks before leaving on back.
 */
class HomeActivity : AppCompatActivity(), VpnStatus2.ByteCountListener {

    val viewModel: HomeActivityViewModel by viewModels()
    val kvPreferences: MMKV by lazy { MMKV.defaultMMKV() }

    /** Set once the resources were checked in this session; the daily refresh runs only before. */
    var updateChecked = false

    lateinit var drawerLayout: DrawerLayout

    val waitingDialog: Dialog by lazy { createProgressDialog(getString(R.string.message_updating_resources)) }

    val batteryOptimizationDialog = lazy {
        createMessageDialog(
            R.mipmap.ic_launcher,
            getString(R.string.title_battery_optimization),
            getString(R.string.message_battery_optimization),
            getString(R.string.cancel),
            NoOpAction,
            getString(R.string.label_open_settings),
            OpenBatterySettingsAction(this),
            false
        )
    }

    /** Sets the MMKV flag cpuWakeLock, with which the tunnel service keeps the CPU awake. */
    val cpuWakeLockDialog = lazy {
        createMessageDialog(
            R.mipmap.ic_launcher,
            getString(R.string.title_cpu_wake_lock),
            getString(R.string.message_cpu_wake_lock),
            getString(R.string.label_disable),
            { setCpuWakeLock(false) },
            getString(R.string.label_enable),
            { setCpuWakeLock(true) },
            false
        )
    }

    private val exitDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle(R.string.title_exit)
            .setMessage(R.string.message_exit)
            .setPositiveButton(R.string.label_exit_app) { _, _ -> StopTunnelAction(this).invoke() }
            .setNeutralButton(R.string.label_minimize) { _, _ -> GoHomeAction(this).invoke() }
            .setNegativeButton(R.string.cancel) { _, _ -> NoOpAction.invoke() }
            .create()
    }

    /** Starts CustomActivity; its result tells whether the custom servers or tweaks changed. */
    val startActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onCustomResult(result)
    }

    /** The last clipboard text offered for import, so that it is offered once. */
    private var offeredConfig: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ConfigUtil is filled before the layout and tabs are created, so the Home tab finds the
        // lists the first time it reads them.
        loadConfig()
        setContentView(R.layout.activity_home)

        val toolbar = findViewById<MaterialToolbar>(R.id.home_toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_open, R.string.nav_close)
        drawerLayout.addDrawerListener(toggle)
        // Synced after the listener is added, so the toolbar icon matches the drawer's current
        // state.
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view)
            .setNavigationItemSelectedListener(ActionDispatcher(this, drawerLayout, 0))

        val pager = findViewById<ViewPager2>(R.id.home_pager)
        // Page 0 is Home and page 1 is Logs. The titles come from home_tabs in the same order.
        pager.adapter = PageAdapter(this).apply {
            items.add(PageAdapter.FragmentType(HomeFragment::class.java))
            items.add(PageAdapter.FragmentType(LogFragment::class.java))
        }
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.home_tabs), pager,
            DelegatingCallback(resources.getStringArray(R.array.home_tabs), 0)
        ).attach()

        // Connect found no server list: fetch the resources again.
        viewModel.speedData.observe(this) { request ->
            if (request.first) {
                // The request is posted as (true, false), so the daily refresh may run again until
                // applyResources sets the flag.
                updateChecked = request.second
                waitingDialog.show()
                // The dialog is dismissed in applyResources.
                fetchResources()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of intent see this shortcut's action, not the one that first started the
        // activity.
        setIntent(intent)
        // A shortcut's action reaches the running screen as well: it toggles the connection.
        if (intent.action == "home.vpn_connect" || intent.action == "home.vpn_disconnect") {
            // This only happens once the Home tab exists. Otherwise the action just stays in the
            // stored intent.
            supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.let {
                Handler(Looper.getMainLooper()).postDelayed(DelayedRunnable(it, 0), 1000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
        // The listener is registered only while this screen is in front. onPause removes it, so
        // VpnStatus2 keeps no reference to a paused or finished activity.
        VpnStatus2.addByteCountListener(this)
    }

    override fun onPause() {
        VpnStatus2.removeByteCountListener(this)
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // On Android 10 and later, only the app that has focus may read the clipboard, so the
        // check waits for focus.
        if (hasFocus) offerClipboardConfig()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes an open drawer, and only then asks whether to exit.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
        else exitDialog.show()
    }

    /** Called by VpnStatus2, off the main thread: the totals go to the Home tab, the rates to the Logs tab. */
    override fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long) {
        val inText = OpenSSHService.formatTraffic(`in`, false, resources)
        val outText = OpenSSHService.formatTraffic(out, false, resources)
        // Views may be touched only on the main thread. postValue below may be called from any
        // thread.
        runOnUiThread(DispatchRunnable(this, inText, outText, 8))
        viewModel.traffic.postValue(
            getString(
                R.string.statusline_bytecount, inText, OpenSSHService.formatTraffic(diffIn / 2, true, resources),
                outText, OpenSSHService.formatTraffic(diffOut / 2, true, resources)
            )
        )
    }

    /**
     * Reads the config into ConfigUtil: the resources that UpdateUtil stored in plain text (the
     * JSON object with Servers, Options, AllowedGames and BlockedApps, and the JSON array of
     * custom-mode options) and the encrypted custom servers and tweaks of CustomActivity.
     */
    fun loadConfig() {
        // Without a ConfigUtil instance, nothing is loaded.
        val config = ConfigUtil.instance ?: return
        val resources = File(filesDir, UpdateUtil.RESOURCES_FOLDER)
        // A missing file leaves null in ConfigUtil, not an empty text.
        config.configJson = File(resources, UpdateUtil.CONFIG_FILE).takeIf { it.exists() }?.readText()
        config.customOptionsJson = File(resources, UpdateUtil.CUSTOM_OPTIONS_FILE).takeIf { it.exists() }?.readText()
        readCustomFiles(config)
    }

    private fun readCustomFiles(config: ConfigUtil) {
        config.serversJson = FileUtil.readFile(this, "customServer")
        config.optionsJson = FileUtil.readFile(this, "customTweak")
        config.clearLists()
    }

    /** CustomActivity saved servers or tweaks: HomeFragment lists them again on resume. */
    private fun onCustomResult(result: ActivityResult) {
        val data = result.data
        // If the result was cancelled or carries no data, nothing is reread and the refresh flags
        // keep their values.
        if (result.resultCode != RESULT_OK || data == null) return
        val refreshServers = data.getBooleanExtra("refreshServers", false)
        val refreshOptions = data.getBooleanExtra("refreshOptions", false)
        // The files are reread before the flags are set, so a refresh they trigger sees the new
        // texts.
        ConfigUtil.instance?.let { readCustomFiles(it) }
        AppUtil.refreshServers = refreshServers
        AppUtil.refreshOptions = refreshOptions
    }

    /** Downloads the resources again from the address StartingActivity stored (MMKV Web). */
    fun fetchResources() {
        // A missing address becomes an empty URL.
        val url = kvPreferences.decodeString("Web", "") ?: ""
        Volley.newRequestQueue(this).add(
            ResourcesRequest(Request.Method.GET, url, Response.Listener<String> { applyResources(it) }, DelegatingCallback(this, 0))
        )
    }

    private fun applyResources(response: String?) {
        // The dialog is dismissed first, whether the update succeeds or fails.
        waitingDialog.dismiss()
        // A failed decryption counts as empty and ends in the failure toast below. Nothing is
        // written in that case.
        val decrypted = try {
            AppUtil.decrypt(response ?: "")
        } catch (e: GeneralSecurityException) {
            ""
        }
        try {
            // An empty text is turned into a JSONException so that it takes the same failure path.
            if (decrypted.isEmpty()) throw JSONException("empty resources")
            UpdateUtil.applyUpdate(this, JSONObject(decrypted))
        } catch (e: JSONException) {
            showToast(false, getString(R.string.message_resources_update_failed), type = 4)
            return
        }
        // The refresh date is recorded only after the resources were written.
        kvPreferences.putLong("lastDateResourcesUpdate", AppUtil.getTodayDate().toLong())
        updateChecked = true
        RestartToStartingAction(this).invoke()
    }

    private fun setCpuWakeLock(enabled: Boolean) {
        kvPreferences.encode("cpuWakeLock", enabled)
        showToast(false, getString(if (enabled) R.string.toast_wake_lock_enabled else R.string.toast_wake_lock_disabled), type = 2)
    }

    /** A config copied as a cme:// text is offered for import on the Home tab. */
    private fun offerClipboardConfig() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return
        if (clip.itemCount == 0) return
        val text = clip.getItemAt(0).coerceToText(this).toString()
        // The same text is not offered twice, even when it failed to decode.
        if (!text.startsWith("cme://") || text == offeredConfig) return
        // The text is recorded before decoding, so a text that fails is not retried at every focus
        // change.
        offeredConfig = text
        val config = try {
            AppUtil.decryptString(String(Base64.decode(text.removePrefix("cme://"), Base64.DEFAULT), Charsets.UTF_8))
        } catch (e: IllegalArgumentException) {
            ""
        }
        // value rather than postValue, because this runs on the main thread.
        if (config.isNotEmpty()) viewModel.message.value = config
    }
}
