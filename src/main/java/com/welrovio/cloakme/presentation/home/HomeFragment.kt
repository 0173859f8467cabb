/*
 * Drives the home screen of a tunnel client. It fills a server spinner and an option spinner from
 * ConfigUtil, restores the saved selections from MMKV, checks the custom or imported payload, SNI
 * and proxy fields, and on connect hands a profile bundle to ProfileManager before starting
 * TunnelManagerHelper. A time credit stored under "userTime" is shown and counted down by a
 * CountDownTimer, and setUserTime restarts TimerService while the VPN is connected. Banner,
 * interstitial and rewarded ads load through the Google Mobile Ads SDK, JSON configs are imported
 * into MMKV, and redeem or share codes are posted with Volley. onCreateView must run first because
 * it binds the lateinit views that most methods use.
 */
package com.welrovio.cloakme.presentation.home

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.presentation.ScanQRActivity
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.ConfigUtil
import com.welrovio.common.ProfileManager
import com.welrovio.openssh.services.TimerService
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import unnamed.AdCountdownTimer
import unnamed.HomeAdListener
import unnamed.ButtonClickListener
import unnamed.HomeFragmentCallback
import unnamed.HomeClickListener
import unnamed.DelayedRunnable
import unnamed.HomeBinding
import unnamed.HomeMenuCallback
import unnamed.OptionAdapter
import com.android.volley.toolbox.StringRequest
import unnamed.RedeemListener
import unnamed.ServerAdapter
import unnamed.ShareFileHandler
import unnamed.ToggleCheckListener
import unnamed.AppSettings
import unnamed.createProgressDialog
import unnamed.formatTime
import unnamed.hide
import unnamed.hasPermission
import unnamed.isServiceRunning
import unnamed.registerForActivityResult
import unnamed.show
import unnamed.showIf
import unnamed.showToast
import unnamed.stopServiceCompat
import unnamed.textString

class HomeFragment : Fragment() {

    /**
     * Scoped to the host activity through activityViewModels, so the LiveData observed in
     * onViewCreated belongs to the activity and outlives this fragment's view.
     */
    val viewModel: HomeActivityViewModel by activityViewModels()
    lateinit var viewBinding: HomeBinding

    /**
     * A null list makes populateServers and populateOptions show a single error row instead of
     * entries; the lists stay null when ConfigUtil reports missing resources.
     */
    var servers: List<Server>? = null
    var standardOptions: List<Option>? = null
    var customOptions: List<Option>? = null

    var bannerAd: AdView? = null
    var interstitialAd: InterstitialAd? = null
    var rewardedAd: RewardedAd? = null

    /**
     * Bound from viewBinding in onCreateView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spServer: AppCompatSpinner
    lateinit var spOption: AppCompatSpinner
    lateinit var btnAddTime: MaterialButton
    lateinit var tvTimeCredit: MaterialTextView
    lateinit var swCustom: SwitchMaterial
    lateinit var pbLoadingAd: ProgressBar
    lateinit var tilCustomPayload: TextInputLayout
    lateinit var tilCustomSni: TextInputLayout
    lateinit var tilCustomProxy: TextInputLayout

    /**
     * At most one timer runs at a time, because startCountdown cancels the previous one before
     * replacing it.
     */
    var countdownTimer: CountDownTimer? = null

    /**
     * Set by the populate methods and cleared by restoreSelections, so a saved index is applied
     * only once after each new adapter.
     */
    var serverSelectionPending: Boolean = false
    var optionSelectionPending: Boolean = false
    /**
     * onCreateView sets this to true after the first load, so the rewarded ad fetched at startup
     * is kept rather than shown; while it is false, onAdLoaded shows the ad as soon as it arrives.
     */
    var skipRewardedAd: Boolean = false
    var rewardedAdLoading: Boolean = false
    var firstRun: Boolean = true
    var interstitialAdPending: Boolean = false

    var serverCount: Int = 0
    var optionCount: Int = 0
    var adWaitSeconds: Long = 0

    var selectedServerName: String = ""
    var selectedServerInfo: String = ""
    var selectedOptionName: String = ""
    var selectedMethod: String = ""

    var requestQueue: RequestQueue? = null
    var requestKey: String? = null
    /**
     * Replaced in onCreateView by the result of AppUtil.isDeviceRooted().
     */
    var lockedFeature: Boolean = true

    /**
     * The default MMKV store that holds every persisted key here, such as "userTime",
     * "chosenServer", "chosenOption" and "useCustom".
     */
    val kvPreferences: MMKV by lazy { MMKV.defaultMMKV() }
    val appSettings by lazy { AppSettings(requireContext()) }

    /**
     * The launchers are created during construction because the Activity Result API only accepts
     * registrations made before the fragment reaches the CREATED state.
     */
    val vpnConsentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ShareFileHandler(this, 3))
    val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeFragmentCallback(this, 3))

    val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ShareFileHandler(this, 4))
    val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), HomeFragmentCallback(this, 4))

    val scanQrLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ShareFileHandler(this, 5))

    /**
     * Built on first use in redeemCode, so it needs an attached context at that moment.
     */
    val processingDialog by lazy {
        requireContext().createProgressDialog(getString(R.string.message_processing))
    }

    /** Hours of time credit that one rewarded ad gives. */
    val rewardHours = 2
    /**
     * Millisecond units for timer math; for example, 10 * MINUTE_MILLIS is 600000 ms and 30 *
     * SECOND_MILLIS is 30000 ms.
     */
    val SECOND_MILLIS = 1000L
    val MINUTE_MILLIS = SECOND_MILLIS * 60
    val HOUR_MILLIS = 60 * MINUTE_MILLIS

    /** Starts the tether service (auto-tether on connect). */
    fun startTetherService() = DelayedRunnable(this, 24).run()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = HomeBinding.inflate(inflater, container, false)
        lockedFeature = AppUtil.isDeviceRooted()

        bannerAd = viewBinding.adView
        bannerAd?.hide()

        spServer = viewBinding.spServer
        spOption = viewBinding.spOption
        btnAddTime = viewBinding.btnAddTime
        tvTimeCredit = viewBinding.tvTimeCredit
        swCustom = viewBinding.swCustom
        // The switch is restored before populateOptions reads isChecked, so the saved mode decides
        // which option list is shown.
        swCustom.isChecked = kvPreferences.decodeBool("useCustom", false)
        viewBinding.tvCreatorMessage.hide()
        pbLoadingAd = viewBinding.pbLoadingAd
        tilCustomPayload = viewBinding.tilCustomPayload
        tilCustomSni = viewBinding.tilCustomSni
        tilCustomProxy = viewBinding.tilCustomProxy

        viewBinding.ivRefreshServer.setOnClickListener(ButtonClickListener(this@HomeFragment, 5))
        viewBinding.btnMain.setOnClickListener(HomeClickListener(this@HomeFragment, 0))
        swCustom.setOnCheckedChangeListener(ToggleCheckListener(this@HomeFragment, 3))
        btnAddTime.setOnClickListener(HomeClickListener(this@HomeFragment, 1))

        // Configure options (imported/server)
        configUtil?.let { util ->
            if (!util.hasResources()) {
                // On this path the lists stay null, so the spinners below each show only the error
                // row.
                requireContext().showToast(false, getString(R.string.message_missing_resources))
            } else {
                servers = util.extractServers()
                standardOptions = util.extractOptions()
                customOptions = util.customOptions
            }
        }

        // Both populate calls come before restoreSelections because they set the pending flags and
        // the counts that it clamps against.
        populateServers()
        populateOptions(swCustom.isChecked)

        // Restore selected spinner items from preferences
        restoreSelections()

        // A stored value of zero, either the decodeLong default or a spent credit, is replaced by
        // 10 minutes (600000 ms) through setUserTime, which also restarts TimerService when the
        // VPN is connected.
        var savedUserTime = userTime
        if (savedUserTime == 0L) {
            savedUserTime = (10 * MINUTE_MILLIS).also { setUserTime(it) }
        }
        tvTimeCredit.text = savedUserTime.formatTime()

        // Resume the ad timer if it has not yet expired
        val secondsNow = System.currentTimeMillis() / 1000
        // "timerAdHome" holds epoch seconds; if it is still ahead of now, the timer runs for the
        // remainder, so a value 90 s ahead gives 90 × 1000 = 90000 ms with one-second ticks.
        val adLoadTime = kvPreferences.decodeLong("timerAdHome", 1559343601L)
        if (adLoadTime > secondsNow) {
            AdCountdownTimer((adLoadTime - secondsNow) * SECOND_MILLIS, this@HomeFragment, SECOND_MILLIS).start()
        }

        // Define AdMob Handlers
        bannerAd?.loadAd(getNewAdRequest())
        bannerAd?.adListener = HomeAdListener(this@HomeFragment)
        loadInterstitialAd()
        loadRewardedAd()
        // Set after loadRewardedAd returns but before its asynchronous callback can run, so the
        // startup ad is stored and not shown.
        skipRewardedAd = true

        // Internal operation checks
        requireActivity().intent.action?.let { intent ->
            if (intent == "home.vpn_connect" || intent == "home.vpn_disconnect") Handler(Looper.getMainLooper()).postDelayed(DelayedRunnable(this@HomeFragment, 0), 1000)
        }

        return viewBinding.root
    }

    override fun onDestroy() {
        // This stops the queue of the redeem and share requests so that no callback fires after
        // the fragment is destroyed, and the credit countdown that writes to its views.
        requestQueue?.stop()
        cancelCountdown()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared only when extractServers returns a list, so a null result leaves it
        // set and the reload is tried again on the next resume.
        if (AppUtil.refreshServers) {
            configUtil?.extractServers()?.let {
                servers = it
                populateServers()
                AppUtil.refreshServers = false
            }
        }

        // The flag is cleared even when extractOptions returns null, in which case the spinner
        // falls back to the error row.
        if (AppUtil.refreshOptions) {
            standardOptions = configUtil?.extractOptions()
            populateOptions(swCustom.isChecked)
            AppUtil.refreshOptions = false
        }

        // Reload banner ad if the elapsed time is more than 1 minute and is not currently loading
        if (System.currentTimeMillis() > (kvPreferences.decodeLong("bannerHomeLastLoadedMilli", 0L) + MINUTE_MILLIS)) {
            // getNewAdRequest records the request time, so the one-minute window is counted from
            // the last request and not from the last successful load.
            bannerAd?.run { if (!isLoading) loadAd(getNewAdRequest()) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val handler = HomeMenuCallback(this)
        // The menu provider is tied to viewLifecycleOwner and is active only while the view is
        // RESUMED, so it is removed with the view.
        requireActivity().addMenuProvider(handler, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // The result becomes the URL that redeemCode posts to.
        requestKey = AppUtil.decrypt("ixLU2NqdgZUOi9sWv8txKw==:xtH17wEZLuzVoh+pOyRoPrA8zSKuX/RAiorL3Rh8X1E=:hhPyNqF3J9qgtA3ACsQi/LYD4AiCi9t/y66aUJ3kKzVKV5eA6gkbf51zsWCaw2Uz")

        // Binding to viewLifecycleOwner stops these observers when the view is destroyed, even
        // though the ViewModel outlives it.
        viewModel.status.observe(viewLifecycleOwner, HomeFragmentCallback(this@HomeFragment, 0))
        viewModel.cacheSize.observe(viewLifecycleOwner, ShareFileHandler(this@HomeFragment, 0))
        viewModel.connected.observe(viewLifecycleOwner, HomeFragmentCallback(this@HomeFragment, 1))
        viewModel.wakeLock.observe(viewLifecycleOwner, ShareFileHandler(this@HomeFragment, 1))
        viewModel.vpnActive.observe(viewLifecycleOwner, HomeFragmentCallback(this@HomeFragment, 2))
        viewModel.message.observe(viewLifecycleOwner, ShareFileHandler(this@HomeFragment, 2))
    }

    /**
     * The isAdded guard avoids requireContext throwing on a detached fragment; a failed load
     * clears both the stored ad and interstitialAdPending, and a successful one attaches
     * HomeInterstitialAdCallback before the ad is kept.
     */
    fun loadInterstitialAd() {
        if (isAdded) {
            InterstitialAd.load(requireContext(),
                getString(R.string.interstitial_ad_id),
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                        interstitialAdPending = false
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        ad.fullScreenContentCallback = HomeInterstitialAdCallback(this@HomeFragment)
                    }
                })
        }
    }

    /**
     * rewardedAdLoading stays true from the request until either callback runs, giving callers a
     * way to tell that a load is in flight.
     */
    fun loadRewardedAd() {
        if (isAdded) {
            rewardedAdLoading = true

            RewardedAd.load(requireContext(),
                getString(R.string.rewarded_ad_id),
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedAdLoading = false
                        rewardedAd = null
                        // A fragment the user has left has no context to show it in.
                        if (isAdded) requireContext().showToast(false, getString(R.string.message_failed_loading_ad_retry), type = 4)
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        ad.fullScreenContentCallback = HomeRewardedAdCallback(this@HomeFragment)
                        // The second argument is the reward listener, so an earned reward is
                        // delivered to HomeFragmentCallback with selector 5.
                        if (!skipRewardedAd && isAdded) rewardedAd?.show(requireActivity(), HomeFragmentCallback(this@HomeFragment, 5))
                        rewardedAdLoading = false
                    }
                })
        }
    }

    fun isInvalidProxy(proxyIpPortText: String): Boolean {
        var invalid = true

        if (proxyIpPortText.isNotEmpty() && proxyIpPortText.length >= 5 && proxyIpPortText.contains(":")) {
            val array = proxyIpPortText.split(":").toTypedArray()
            if (array.size >= 2) {
                try {
                    // Parse the port number to check if valid
                    invalid = if (array[1].toInt() < 1) {
                        true // Accounts for "0" port
                    } else {
                        false // All is good
                    }
                } catch (ex: NumberFormatException) {
                    ex.printStackTrace() // Number conversion error, not a valid port number
                }
            }
        }

        return invalid
    }

    /**
     * Builds four parallel lists indexed by spinner position, taken from customOptions when
     * useImported is true and from standardOptions otherwise. Each icon resolves to the drawable
     * "img_<icon>", with "rocket" used for an empty name, and getIdentifier returns 0 when no
     * drawable matches. A null list yields one error row with an empty method.
     */
    fun populateOptions(useImported: Boolean) {
        val methods = ArrayList<String>()
        val icons = ArrayList<Int>()
        val names = ArrayList<String>()
        val infos = ArrayList<String>()
        val options = if (useImported) customOptions
        else standardOptions

        options?.let { list ->
            list.forEach { option ->
                methods.add(option.method)
                icons.add(resources.getIdentifier(String.format("img_%s", option.icon.ifEmpty { "rocket" }), "drawable", requireContext().packageName))
                names.add(option.name)
                infos.add(option.info)
            }
        } ?: run {
            methods.add("")
            icons.add(resources.getIdentifier("img_warning", "drawable", requireContext().packageName))
            names.add(getString(R.string.error_name_identifier))
            infos.add("-")
        }

        // The count is 0 for a null list even though the adapter holds one error row, so
        // restoreSelections then falls back to index 0.
        optionCount = options?.size ?: 0

        spOption.adapter = OptionAdapter(requireContext(),
            icons.toIntArray(),
            names.toTypedArray(),
            infos.toTypedArray())
        spOption.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes the lists built above, so they must stay in the same order
                // as the adapter arrays.
                selectedOptionName = names[position]
                selectedMethod = methods[position]

                // In custom mode, position 0 is the imported-config slot and every other position
                // is a custom method; with the switch on, position 2 sets customSelected and shows
                // groupCustom unless that row is named fab_import_config.
                val customSelected = swCustom.isChecked && position != 0
                val importSelected = swCustom.isChecked && position == 0
                kvPreferences.encode("useImport", importSelected)

                viewBinding.groupCustom.visibility = if (selectedOptionName != getString(R.string.fab_import_config) && !importSelected && customSelected) View.VISIBLE
                else View.GONE

                // Field visibility follows substrings of the method name, so a method such as "SSL
                // Payload" shows both the payload and the SNI field, and only the exact name "WS"
                // changes the payload hint.
                if (swCustom.isChecked) {
                    kvPreferences.encode("customMethod", selectedMethod)

                    // Populate fields used by the selected method
                    val isPayload = selectedMethod.contains("Payload")
                    if (isPayload) viewBinding.etCustomPayload.setText(kvPreferences.decodeString("customPayload"))
                    tilCustomPayload.hint = if (selectedMethod.equals("WS")) "WS " + getString(R.string.hint_payload)
                    else getString(R.string.hint_payload)
                    tilCustomPayload.showIf(isPayload)

                    val isSNI = selectedMethod.contains("SSL")
                    if (isSNI) viewBinding.etCustomSni.setText(kvPreferences.decodeString("customSNI"))
                    tilCustomSni.showIf(isSNI)

                    val isProxy = selectedMethod.contains("Proxy")
                    if (isProxy) viewBinding.etCustomProxy.setText(kvPreferences.decodeString("customProxy"))
                    tilCustomProxy.showIf(isProxy)

                    if (importSelected) showCreatorNote()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { /* Blank */ }
        }

        optionSelectionPending = true
    }

    /**
     * Picks one port per server in the order SSH, dropbear, proxy, SSL, WS, WSS, and uses 443 when
     * all are zero; for example, SSH 0, dropbear 0 and proxy 8080 give 8080. A null list yields
     * one error row whose target is ("", -1).
     */
    fun populateServers() {
        val targets = ArrayList<Pair<String, Int>>()
        val icons = ArrayList<Int>()
        val names = ArrayList<String>()
        val infos = ArrayList<String>()


        servers?.let { list ->
            list.forEach { server ->
                var port = 443

                // Prioritize selecting with an OpenSSH port
                if (server.SSH != 0) port = server.SSH
                else if (server.dropbear != 0) port = server.dropbear
                else if (server.proxy != 0) port = server.proxy
                else if (server.SSL != 0) port = server.SSL
                else if (server.WS != 0) port = server.WS
                else if (server.WSS != 0) port = server.WSS

                val serverHost = server.host
                targets.add(Pair(serverHost, port))

                icons.add(resources.getIdentifier(String.format("img_%s", server.flag), "drawable", requireContext().packageName))
                names.add(server.name)
                infos.add(server.info)
            }
        } ?: run {
            targets.add(Pair("", -1))
            icons.add(resources.getIdentifier("img_xx", "drawable", requireContext().packageName))
            names.add(getString(R.string.error_name_identifier))
            infos.add("-")
        }

        serverCount = servers?.size ?: 0

        // The trailing lambda shows ivRefreshServer whenever the adapter invokes it.
        spServer.adapter = ServerAdapter(requireContext(),
            targets.toList(),
            icons.toIntArray(),
            names.toTypedArray(),
            infos.toTypedArray()) { viewBinding.ivRefreshServer.show() }
        spServer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedServerName = names[position]
                selectedServerInfo = infos[position]
                // This is a shared flag on AppUtil, matched case-insensitively, so "Gaming" also
                // counts.
                AppUtil.isGamingServer = selectedServerInfo.equals("gaming", true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { /* Blank */ }
        }

        serverSelectionPending = true
    }

    /**
     * A saved index past the end is reset to 0; with serverCount 3, a saved 5 gives 0 because 3 -
     * 1 < 5. Each block runs only while its flag is true, so toggling the flag always leaves it
     * false.
     */
    fun restoreSelections() {
        if (serverSelectionPending) {
            var selectedServer = kvPreferences.decodeInt("chosenServer", 0)
            if (serverCount - 1 < selectedServer) selectedServer = 0
            spServer.setSelection(selectedServer)
            serverSelectionPending = !serverSelectionPending
        }

        if (optionSelectionPending) {
            val selectedOption = kvPreferences.decodeInt("chosenOption", 0).let { if (optionCount - 1 < it) 0
            else it }
            spOption.setSelection(selectedOption)
            optionSelectionPending = !optionSelectionPending
        }
    }

    /**
     * Parses a JSON config that must contain "v"; validity is compared with currentTimeMillis as
     * epoch milliseconds, and 0 means it never expires. A missing key or wrong type makes a get
     * call throw JSONException, which shows the failure toast; keys already written before the
     * failing read keep their new values.
     */
    fun importConfig(content: String) {
        try {
            val main = JSONObject(content)
            if (!main.has("v")) {
                requireContext().showToast(false, getString(R.string.message_old_file_not_supported), type = 3)
                return
            }

            // Reject an expired config
            val currentTime = System.currentTimeMillis()
            val validity = main.getLong("validity")
            if (validity != 0L) {
                if (currentTime > validity) {
                    requireContext().showToast(false, getString(R.string.message_config_is_expired))
                    return
                }
            }

            // This is the same default store that kvPreferences reads, so the values are visible
            // to connect and showCreatorNote at once.
            MMKV.defaultMMKV().run {
                encode("method", main.getString("method"))
                encode("payload", main.getString("payload"))
                encode("sni", main.getString("sni"))
                encode("proxy", main.getString("proxy"))
                encode("isLocked", main.getBoolean("isLocked"))
                encode("validity", validity)
                encode("message", main.getString("message"))
                encode("blockRooted", main.getBoolean("blockRooted"))

                // Force useCustom as true to lead to import option
                encode("useCustom", true)
                encode("chosenOption", 0)
                encode("reloadFromImport", true)
            }
        } catch (parseEx: JSONException) {
            parseEx.printStackTrace()
            requireContext().showToast(false, getString(R.string.message_import_failed), type = 4)
            return
        }

        requireContext().showToast(false, getString(R.string.message_import_successful), type = 2)

        // "reloadFromImport" was just written as true, so this runs after each successful import;
        // it turns custom mode on, selects position 0 (the imported slot) and then clears the
        // flag.
        if (kvPreferences.decodeBool("reloadFromImport", false)) {
            swCustom.isChecked = true
            spOption.setSelection(kvPreferences.decodeInt("chosenOption", 0))
            kvPreferences.encode("reloadFromImport", false)
            showCreatorNote()
        }
    }

    /**
     * Stopping before the write and starting after it replaces a running TimerService with one
     * started after the new value is stored, and startCountdown reads the new value through the
     * userTime getter.
     */
    fun setUserTime(timeMillis: Long) {
        // Stop the timer service while the VPN is active
        if (VpnStatus2.isConnected()) {
            requireContext().stopServiceCompat(TimerService::class.java)
            cancelCountdown()
        }

        // Save the value and restart the timer service while the VPN is active
        kvPreferences.encode("userTime", timeMillis)
        if (VpnStatus2.isConnected()) {
            requireContext().run {
                // Just in case the service is running
                if (isServiceRunning(TimerService::class.java)) stopServiceCompat(TimerService::class.java)
                startService(Intent(this, TimerService::class.java))
            }
            startCountdown()
        }
    }

    /**
     * The note is rendered as HTML; API 24 and above pass FROM_HTML_MODE_LEGACY, while older
     * releases use the one-argument overload. A positive "validity" is shown in a toast, formatted
     * in English with the pattern below.
     */
    fun showCreatorNote() {
        // Show saved creator note
        val savedMessage = kvPreferences.decodeString("message", "")
        if (!savedMessage.isNullOrEmpty()) {
            viewBinding.tvCreatorMessage.run {
                visibility = View.VISIBLE
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml("Creator's Note:<br><br>$savedMessage", Html.FROM_HTML_MODE_LEGACY)
                else Html.fromHtml("Creator's Note:<br><br>$savedMessage")
            }
        } else {
            viewBinding.tvCreatorMessage.hide()
            viewBinding.tvCreatorMessage.text = ""
        }

        // Define expiration date
        val validity = kvPreferences.decodeLong("validity", 0L)
        if (validity > 0L) {
            val formatter = SimpleDateFormat("EEE MMM dd, yyyy hh:mm a", Locale.ENGLISH)
            requireContext().showToast(false, getString(R.string.message_expiry_s).format(formatter.format(validity)), 1)
        }
    }

    /**
     * Posts to requestKey with proc "share" or "redeem" and the code; a share also sends the time
     * and a count of "1", so requestTime must be non-null when shared is true or the !! throws.
     * The response goes to RedeemListener and errors go to HomeFragmentCallback with selector 6.
     */
    fun redeemCode(shared: Boolean, requestTime: String?, requestCode: String) {
        processingDialog.show()

        // Send the share or redeem request
        object : StringRequest(Request.Method.POST,
            requestKey,
            RedeemListener(this@HomeFragment, requestTime, requestCode, shared),
            HomeFragmentCallback(this@HomeFragment, 6)) {
            override fun getParams(): MutableMap<String, String> = HashMap<String, String>().apply {
            this["proc"] = if (shared) "share" else "redeem"
            this["code"] = requestCode
            if (shared) {
                this["time"] = requestTime!!
                this["count"] = "1"
            }
        }
        }.let {
            // One queue serves every request of this fragment; onDestroy stops it.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(requireActivity())
            // The queue is created lazily on the first request and reused afterward.
            requestQueue!!.add(it)
        }
    }

    /**
     * The duration is read from userTime when the timer starts and ticks every second, so 600000
     * ms gives about 600 updates of tvTimeCredit. The isAdded checks keep a timer that outlives
     * the view from touching it.
     */
    fun startCountdown() {
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(userTime, SECOND_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                if (isAdded) tvTimeCredit.text = millisUntilFinished.formatTime()
            }

            override fun onFinish() {
                if (isAdded) {
                    showTimeNotification(this@HomeFragment)
                    // After the notification is posted, the label is reset to the 10-minute
                    // display, "10m:00s".
                    tvTimeCredit.text = String.format(Locale.ENGLISH, "%02dm:%02ds", 10, 0)
                }

                // This runs even when the fragment is detached, so the pending interstitial flag
                // is always cleared when the credit runs out.
                interstitialAdPending = false
            }
        }
        countdownTimer?.start()
    }

    /**
     * Nullable because the singleton may be absent, which is why each use goes through ?.
     */
    val configUtil: ConfigUtil? by lazy { ConfigUtil.instance }

    // Posts the access renewal notification
    fun showTimeNotification(fragment: HomeFragment) {
        val systemService = fragment.requireActivity().getSystemService("notification")
        val notificationManager = systemService as NotificationManager
        val builder = Notification.Builder(fragment.requireActivity())
        builder.setContentTitle(fragment.getString(R.string.app_name))
        builder.setContentText(fragment.getString(R.string.message_config_notify_expired))
        builder.setOnlyAlertOnce(true)
        builder.setOngoing(false)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        val intent = Intent()
        intent.setPackage(fragment.requireContext().packageName)
        intent.setComponent(
            ComponentName(
                fragment.requireContext(), fragment.requireContext().packageName +
                        ".presentation.home.HomeActivity"
            )
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            fragment.requireContext(), NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        builder.setWhen(0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setShowWhen(true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("access_renew")
        }
        notificationManager.notify(-1941075982, builder.build())
    }

    fun cancelCountdown() {
        countdownTimer?.cancel()
    }

    /**
     * The JvmName is needed because the property's setter would otherwise compile to
     * setUserTime(long) and clash with the function above; setting this property runs that
     * function.
     */
    @set:JvmName("storeUserTime")
    var userTime: Long
        get() = kvPreferences.decodeLong("userTime", 0L)
        set(value) = setUserTime(value)

    /**
     * Stores the request time so onResume can skip a banner reload within one minute of the last
     * request.
     */
    fun getNewAdRequest(): AdRequest {
        kvPreferences.encode("bannerHomeLastLoadedMilli", System.currentTimeMillis())
        return AdRequest.Builder().build()
    }

    /**
     * Without the permission, the call only launches the permission request and returns without
     * opening the picker.
     */
    fun openFilePicker() {
        if (!requireContext().hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            val uri = Uri.parse(Environment.DIRECTORY_DOWNLOADS)
            intent.setDataAndType(uri, "*/*")
            filePickerLauncher.launch(intent)
        }
    }

    /**
     * Likewise, the scanner opens only when CAMERA is already granted; otherwise the call only
     * requests it.
     */
    fun openScanner() {
        if (!requireContext().hasPermission(Manifest.permission.CAMERA)) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            scanQrLauncher.launch(Intent(requireContext(), ScanQRActivity::class.java))
        }
    }

    /**
     * Disables the controls first, and every early return re-enables them, so the user can correct
     * the input. In custom mode, position 0 needs at least one stored payload, SNI or proxy value
     * and an unexpired validity, while other positions need each field their method uses. On
     * success the controls stay disabled, the selections are saved, and the tunnel starts.
     */
    fun connect() {
        setControlsEnabled(false)

        if (selectedServerName == getString(R.string.error_name_identifier) || selectedOptionName == getString(R.string.error_name_identifier)) {
            viewModel.speedData.postValue(Pair(true, false))
            setControlsEnabled(true)
            return
        }

        // Evaluate imported/custom payload, proxy, and sni input
        if (swCustom.isChecked) {
            // Position 0 in custom mode is the imported slot, so its values come from the keys
            // written by importConfig rather than from the text fields.
            if (spOption.selectedItemPosition == 0) {
                val savedPayload = kvPreferences.decodeString("payload", "")
                val savedSni = kvPreferences.decodeString("sni", "")
                val savedProxy = kvPreferences.decodeString("proxy", "")

                if (savedPayload.isNullOrEmpty() && savedSni.isNullOrEmpty() && savedProxy.isNullOrEmpty()) {
                    requireContext().showToast(false, getString(R.string.message_no_imported_config_present), type = 3)
                    setControlsEnabled(true)
                    return
                }

                // Check if imported config is expired
                val currentTime = System.currentTimeMillis()
                val validity = kvPreferences.decodeLong("validity", 0L)
                if (validity != 0L) {
                    if (currentTime > validity) {
                        requireContext().showToast(false, getString(R.string.message_config_is_expired), type = 4)
                        setControlsEnabled(true)
                        return
                    }
                }

            } else {
                val isPayload = selectedMethod.contains("Payload")
                val savedPayload = viewBinding.etCustomPayload.textString()
                if (isPayload) {
                    if (savedPayload.isEmpty()) {
                        viewBinding.etCustomPayload.error = getString(R.string.message_provide_text_for, tilCustomPayload.hint)
                        viewBinding.etCustomPayload.requestFocus()
                        setControlsEnabled(true)
                        return
                    }
                }

                val isSni = selectedMethod.contains("SSL")
                val savedSni = viewBinding.etCustomSni.textString()
                if (isSni) {
                    if (savedSni.isEmpty()) {
                        viewBinding.etCustomSni.error = getString(R.string.message_provide_text_for, tilCustomSni.hint)
                        viewBinding.etCustomSni.requestFocus()
                        setControlsEnabled(true)
                        return
                    }
                }

                val isProxy = selectedMethod.contains("Proxy")
                val savedProxy = viewBinding.etCustomProxy.textString()
                if (isProxy) {
                    if (savedProxy.isEmpty()) {
                        viewBinding.etCustomProxy.error = getString(R.string.message_provide_text_for, tilCustomProxy.hint)
                        viewBinding.etCustomProxy.requestFocus()
                        setControlsEnabled(true)
                        return
                    } else if (isInvalidProxy(savedProxy)) {
                        viewBinding.etCustomProxy.error = getString(R.string.message_invalid_proxy_format)
                        viewBinding.etCustomProxy.requestFocus()
                        setControlsEnabled(true)
                        return
                    }
                }

                // Store the entered values of each custom field
                if (isPayload) kvPreferences.encode("customPayload", savedPayload)
                if (isSni) kvPreferences.encode("customSNI", savedSni)
                if (isProxy) kvPreferences.encode("customProxy", savedProxy)
            }
        }

        // A null result, whether configUtil is missing or createProfile returns null, stops the
        // connect here.
        val profileBundle = configUtil?.createProfile(this@HomeFragment, spServer.selectedItemPosition, spOption.selectedItemPosition, selectedMethod, swCustom.isChecked, kvPreferences, appSettings, selectedServerName)
        if (profileBundle == null) {
            // Re-enable controls as no profile could be built
            setControlsEnabled(true)
        } else {
            kvPreferences.run {
                encode("chosenServer", spServer.selectedItemPosition)
                encode("chosenOption", spOption.selectedItemPosition)
                encode("useCustom", swCustom.isChecked)
            }

            // The credit is topped up when under 30 s; for example, 20000 ms is below 30000 ms, so
            // it is reset to 600000 ms.
            if (userTime < (30 * SECOND_MILLIS)) setUserTime(10 * MINUTE_MILLIS)
            ProfileManager.profileBundle = profileBundle
            TunnelManagerHelper.start(requireActivity())
        }
    }

    /**
     * btnMain and btnAddTime are left enabled, so only the selection and input controls are locked
     * while connecting.
     */
    fun setControlsEnabled(enabled: Boolean) {
        spServer.isEnabled = enabled
        spOption.isEnabled = enabled
        swCustom.isEnabled = enabled
        tilCustomPayload.isEnabled = enabled
        tilCustomSni.isEnabled = enabled
        tilCustomProxy.isEnabled = enabled
    }

    companion object {
        const val NOTIFICATION_REQUEST_CODE = 0

    }
}
