package com.welrovio.cloakme.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.gson.Gson
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.FileUtil
import com.welrovio.vpn_status.VpnStatus2
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ActivityBinding
import unnamed.ActivityClickListener
import unnamed.CustomAdLoadCallback
import unnamed.ViewUtil
import unnamed.BannerAdListener
import unnamed.DismissClickListener
import unnamed.HostPort
import unnamed.MessageHelper
import unnamed.NavClickListener
import unnamed.OptionAdapter
import unnamed.OptionSelectedListener
import unnamed.SaveDialogListener
import unnamed.ServerAdapter
import unnamed.ServerDialogBinding
import unnamed.StringSpinnerAdapter
import unnamed.TweakClickListener
import unnamed.TweakDialogBinding
import unnamed.ToggleCheckListener
import unnamed.createDialog

/**
 * Lets the user add and edit custom servers and tweak options. Each list lives in this activity's
 * memory and is stored as JSON in the files "customServer" and "customTweak", and each is shown in
 * its own spinner. When the user leaves, the result tells the caller which lists were saved during
 * this visit.
 */
class CustomActivity : AppCompatActivity() {

    /**
     * Filled from R.array.method_ssh. showTweakDialog finds an option's method in this array by
     * exact string match and falls back to position 0 if it is not there.
     */
    lateinit var methods: Array<String>
    /**
     * Holds the first two characters of each line of the "cc" asset. showServerDialog compares a
     * server's flag against these entries, ignoring case.
     */
    lateinit var countryCodes: ArrayList<String>
    lateinit var countryNames: ArrayList<String>
    lateinit var dns: Array<String>
    /**
     * Server.NSRes is used directly as an index into this array, so a stored value must lie
     * between 0 and nsRes.size - 1.
     */
    lateinit var nsRes: Array<String>

    /**
     * saveServers sets this flag and nothing in the activity clears it. onBackPressed reports it
     * to the caller as "refreshServers".
     */
    var serversChanged = false
    var optionsChanged = false
    lateinit var mAdView: AdView
    var interstitialAd: InterstitialAd? = null

    /**
     * The binding is inflated the first time it is accessed, which is the setContentView call in
     * onCreate. After that, the same instance backs every view reference.
     */
    val viewBinding by lazy {
        ActivityBinding.inflate(layoutInflater)
    }

    /**
     * The dialogs use positions in this list as their edit index. saveServers writes the whole
     * list back to disk, so a change made here only lasts once saveServers is called.
     */
    val servers = ArrayList<Server>()
    val options = ArrayList<Option>()
    /**
     * Starts as true, but onCreate overwrites it before anything reads it.
     */
    var isRooted: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        isRooted = AppUtil.isDeviceRooted()

        setSupportActionBar(viewBinding.tbCustom.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        methods = resources.getStringArray(R.array.method_ssh)
        dns = resources.getStringArray(R.array.dns)
        nsRes = resources.getStringArray(R.array.ns_resolution)
        // isRooted holds AppUtil.isDeviceRooted(). When it is true, MessageHelper.finishAndExit is
        // called before the assets and saved files are read.
        if (isRooted) {
            // No return follows this call, so the rest of onCreate still runs on a rooted device.
            MessageHelper.finishAndExit(this)
        }
        /**
         * Parse country codes & names from assets
         */
        try {
            // The lists are created inside the try, so a missing asset leaves them empty rather
            // than uninitialized. countryCodes and countryNames stay index-aligned, and showServerDialog relies on
            // that.
            countryCodes = arrayListOf()
            countryNames = arrayListOf()
            // Each line needs at least three characters. For example, the line "us United States"
            // gives the code "us" and the name "United States", because the character at index 2
            // is skipped as the separator.
            assets.open("cc")
                .bufferedReader().readLines().forEach { cc ->
                    countryCodes.add(cc.substring(0, 2))
                    countryNames.add(cc.substring(3))
                }
        } catch (ignored: IOException) {
            ignored.printStackTrace()
        }
        /**
         * Parse & Store all custom servers.
         */
        kotlin.run {
            // If the file is missing, readFile's result is null and the list stays empty. If the
            // JSON is malformed or has no "Servers" array, the catch yields null, so the block is
            // skipped and the list is left unchanged.
            FileUtil.readFile(this, "customServer")?.let { custom ->
                try {
                    JSONObject(custom).getJSONArray("Servers")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }?.run {
                    val gson = Gson()
                    val parsed = ArrayList<Server>()
                    for (i in 0 until length()) {
                        // Each array element is turned back into JSON text so that Gson can map it
                        // onto Server. The parsed list replaces servers only after every element
                        // has been converted.
                        JSONObject(get(i).toString()).toString().apply {
                            parsed.add(gson.fromJson(this, Server::class.java))
                        }
                    }
                    servers.run {
                        clear()
                        addAll(parsed)
                    }
                }
            }
        }
        // This runs even when nothing was loaded, so an empty list still gets its placeholder row.
        refreshServerSpinner()
        /**
         * Parse & Store all custom injectors.
         */
        kotlin.run {
            // Follows the same steps as the server block, but reads the "Options" array of
            // "customTweak" into options.
            FileUtil.readFile(this, "customTweak")?.let { custom ->
                try {
                    JSONObject(custom).getJSONArray("Options")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }?.run {
                    val gson = Gson()
                    val parsed = ArrayList<Option>()
                    for (i in 0 until length()) {
                        JSONObject(get(i).toString()).toString().apply {
                            parsed.add(gson.fromJson(this, Option::class.java))
                        }
                    }
                    options.run {
                        clear()
                        addAll(parsed)
                    }
                }
            }
        }
        refreshOptionSpinner()
        viewBinding.run {
            ivRefreshServer.setOnClickListener(NavClickListener(this@CustomActivity, 0))
            ivServerAdd.setOnClickListener(ActivityClickListener(this@CustomActivity, 0))
            ivRefreshTweak.setOnClickListener(NavClickListener(this@CustomActivity, 1))
            ivTweakAdd.setOnClickListener(ActivityClickListener(this@CustomActivity, 1))
            ivRefreshDns.setOnClickListener(NavClickListener(this@CustomActivity, 2))
            ivDnsFlush.setOnClickListener(ActivityClickListener(this@CustomActivity, 2))
            ivRefreshHost.setOnClickListener(NavClickListener(this@CustomActivity, 3))
        }
        // onPause, onResume and onDestroy all use mAdView, so they depend on onCreate having
        // reached this assignment.
        mAdView = viewBinding.adView
        // Create a new ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest)
        mAdView.adListener = BannerAdListener(this)
        // Load interstitial ad
        InterstitialAd.load(
            this,
            getString(R.string.inter_main),
            AdRequest.Builder().build(),
            CustomAdLoadCallback(this)
        )
        // The message appears once at creation. The controls are actually disabled in onResume.
        if (VpnStatus2.isVpnActive()) {
            MessageHelper.showMessage(
                this, false, getString(R.string.message_editing_disabled_if_vpn_is_active), 0, 1, 4
            )
        }
    }

    /**
     * Builds three parallel arrays, one entry per option, and passes them to OptionAdapter.
     * Because row i describes options[i], a spinner position maps directly to a list index. An
     * empty icon falls back to "rocket", which gives the drawable "img_rocket". If a drawable does
     * not exist, getIdentifier returns 0.
     */
    fun refreshOptionSpinner() {
        val iconId = ArrayList<Int>()
        val name = ArrayList<String>()
        val info = ArrayList<String>()
        var counter = 0
        options.forEach {
            iconId.add(
                resources.getIdentifier(
                    "img_${it.icon.ifEmpty { "rocket" }}",
                    "drawable",
                    packageName
                )
            )
            name.add(it.name)
            info.add(it.info)
            counter += 1
        }
        // counter equals options.size here. With no options, a single warning row fills the
        // spinner, and that row has no matching entry in options.
        if (counter == 0) {
            iconId.add(resources.getIdentifier("img_warning", "drawable", packageName))
            name.add(getString(R.string.label_your_tweaks_go_here))
            info.add(getString(R.string.label_add_now))
        }
        val adapter = OptionAdapter(
            this, iconId.toIntArray(),
            name.toTypedArray(), info.toTypedArray()
        )
        viewBinding.kcsSelectTweak.adapter = adapter
    }

    /**
     * Builds one HostPort, one icon, one name and one info entry per server, in list order, for
     * ServerAdapter. The icon name comes from the flag: a flag of "de" looks up "img_de".
     */
    fun refreshServerSpinner() {
        val hp = ArrayList<HostPort>()
        val iconId = ArrayList<Int>()
        val name = ArrayList<String>()
        val info = ArrayList<String>()
        var counter = 0
        servers.forEach {
            // first port that is set, else 443
            val port: Int = when {
                it.SSH != 0 -> it.SSH
                it.dropbear != 0 -> it.dropbear
                it.proxy != 0 -> it.proxy
                it.SSL != 0 -> it.SSL
                it.WS != 0 -> it.WS
                it.WSS != 0 -> it.WSS
                else -> 443
            }
            hp.add(HostPort(it.host, port))
            iconId.add(
                resources.getIdentifier(
                    "img_${it.flag}",
                    "drawable",
                    packageName
                )
            )
            name.add(it.name)
            info.add(it.info)
            counter += 1
        }
        if (counter == 0) {
            // The placeholder row carries an empty host and port -1, so that it does not look like
            // a real server.
            hp.add(HostPort("", -1))
            iconId.add(resources.getIdentifier("img_xx", "drawable", packageName))
            name.add(getString(R.string.label_your_servers_go_here))
            info.add(getString(R.string.label_add_now))
        }
        val adapter = ServerAdapter(
            this,
            hp.toList(),
            iconId.toIntArray(),
            name.toTypedArray(),
            info.toTypedArray(), onLoaded = {
                viewBinding.ivRefreshServer.run { ViewUtil.show(this) }
            })
        viewBinding.kcsSelectServer.adapter = adapter
    }

    /**
     * Writes the whole servers list as {"Servers":[...]}, the same shape onCreate reads. It then
     * rebuilds the spinner and marks the servers as changed. Each Server goes through Gson first
     * and is then wrapped in a JSONObject so it can sit in the JSONArray.
     */
    fun saveServers() {
        val gson = Gson()
        val serversJson = JSONArray()
        servers.forEach { server ->
            gson.toJson(server).apply {
                serversJson.put(JSONObject(this))
            }
        }
        JSONObject().apply {
            put("Servers", serversJson)
        }.apply {
            FileUtil.writeFile(
                filesDir.absolutePath,
                "customServer",
                toString(),
                false
            )
            refreshServerSpinner()
            serversChanged = true
        }
    }

    /**
     * Does the same for options, writing {"Options":[...]} to "customTweak", which matches what
     * onCreate parses.
     */
    fun saveOptions() {
        val gson = Gson()
        val optionsJson = JSONArray()
        options.forEach { tweak ->
            gson.toJson(tweak).apply {
                optionsJson.put(JSONObject(this))
            }
        }
        JSONObject().apply {
            put("Options", optionsJson)
        }.apply {
            FileUtil.writeFile(
                filesDir.absolutePath,
                "customTweak",
                toString(),
                false
            )
            refreshOptionSpinner()
            optionsChanged = true
        }
    }

    /**
     * An index of -1 or less opens an empty form for a new server. Any other index must be a valid
     * position in servers, and that entry's values fill the form. SaveDialogListener receives both
     * isEdit and index.
     */
    fun showServerDialog(index: Int) {
        ServerDialogBinding.inflate(layoutInflater).run {
            spServerFlag.adapter = StringSpinnerAdapter(this@CustomActivity, countryNames.toTypedArray())
            spServerNsRes.setAdapter(StringSpinnerAdapter(this@CustomActivity, nsRes))
            spServerNsRes.setText(nsRes[0], false)
            spServerDns.setAdapter(StringSpinnerAdapter(this@CustomActivity, dns))
            // The two-argument setText with false fills the field without opening the suggestion
            // dropdown.
            spServerDns.setText("", false)
            val isEdit = index > -1
            if (isEdit) {
                val server = servers[index]
                // find the index of flag
                val flag = server.flag
                // If no country code matches the server's flag, the first country stays selected.
                var flagIndex = 0
                for (i in 0 until countryCodes.size) {
                    if (countryCodes[i].equals(flag, ignoreCase = true)) {
                        flagIndex = i
                        break
                    }
                }
                spServerFlag.setSelection(flagIndex)
                etServerName.setText(server.name)
                etServerInfo.setText(server.info)
                etServerHost.setText(server.host)
                etServerWsHost.setText(server.WSHost)
                // A port of 0 is shown as an empty field, and so is a badVPN value of 7300. This
                // way only values that are set, or that differ from 7300, appear in the form.
                etServerSsh.setText(if (server.SSH == 0) "" else server.SSH.toString())
                etServerDropbear.setText(if (server.dropbear == 0) "" else server.dropbear.toString())
                etServerProxy.setText(if (server.proxy == 0) "" else server.proxy.toString())
                etServerSsl.setText(if (server.SSL == 0) "" else server.SSL.toString())
                etServerWs.setText(if (server.WS == 0) "" else server.WS.toString())
                etServerWss.setText(if (server.WSS == 0) "" else server.WSS.toString())
                etServerBadvpn.setText(if (server.badVPN != 7300) server.badVPN.toString() else "")
                etServerNs.setText(server.NS)
                etServerPublicKey.setText(server.pubKey)
                // Unlike the other setText calls on the dropdowns, this one-argument form lets the
                // DNS field filter its suggestions against the stored text.
                spServerDns.setText(server.DNS)
                spServerNsRes.setText(
                    nsRes[server.NSRes], false
                ) // Filter: false
                etServerUsername.setText(server.username)
                etServerPassword.setText(server.password)
            } else {
                spServerFlag.setSelection(144)
            }
            val dialog = createDialog(this@CustomActivity, root, false)
            tvDialogServerTitle.text =
                getString(if (isEdit) R.string.modify_server else R.string.add_server)
            btnDialogServerCancel.setOnClickListener(DismissClickListener(dialog, 1))
            btnDialogServerAdd.setOnClickListener(
                SaveDialogListener(this, this@CustomActivity, isEdit, index, dialog)
            )
            dialog.show()
        }
    }

    /**
     * Works like showServerDialog: -1 adds a new option and any other value edits options[index].
     * The method spinner's listener and the proxy checkbox listener are attached before the values
     * are filled in.
     */
    fun showTweakDialog(index: Int) {
        TweakDialogBinding.inflate(layoutInflater).run {
            spTweakMeth.adapter = StringSpinnerAdapter(this@CustomActivity, methods)
            spTweakMeth.onItemSelectedListener = OptionSelectedListener(this@CustomActivity, this)
            etTweakPayload.run {
                isSingleLine = false
                // The payload field allows several lines and shows at most four at once.
                maxLines = 4
            }
            tvTweakProxyLabel.setOnClickListener(
                TweakClickListener(
                    this@CustomActivity,
                    this,
                    1
                )
            )
            chkTweakProxy.setOnCheckedChangeListener(ToggleCheckListener(this, 0))
            val isEdit = index > -1
            if (isEdit) {
                val option = options[index]
                // An empty proxy string means the option uses no proxy. The checkbox is then
                // ticked and both proxy fields are disabled. With a proxy set, the box is cleared
                // and the fields are enabled.
                val noProxy = option.proxy.isEmpty()
                val method = option.method.let {
                    for (i in methods.indices) if (methods[i] == it) return@let i
                    0
                }
                spTweakMeth.setSelection(method)
                etTweakName.setText(option.name)
                etTweakInfo.setText(option.info)
                etTweakPayload.setText(option.payload)
                etTweakSni.setText(option.SNI)
                etTweakIcon.setText(option.icon)
                etTweakProxy.setText(option.proxy)
                // Unlike the server ports, proxyPort is shown even when it is 0.
                etTweakProxyPort.setText(option.proxyPort.toString())
                chkTweakProxy.isChecked = noProxy
                tilTweakProxy.isEnabled = !noProxy
                tilTweakProxyPort.isEnabled = !noProxy
            } else {
                // A new option starts with both proxy fields disabled, whatever the checkbox
                // shows.
                tilTweakProxy.isEnabled = false
                tilTweakProxyPort.isEnabled = false
            }
            val dialog = createDialog(this@CustomActivity, root, false)
            tvDialogTweakTitle.text = getString(
                if (isEdit) R.string.modify else R.string.add_tweak
            )
            btnDialogTweakCancel.setOnClickListener(DismissClickListener(dialog, 0))
            btnDialogTweakAdd.setOnClickListener(
                SaveDialogListener(this@CustomActivity, this, isEdit, index, dialog)
            )
            dialog.show()
        }
    }

    /**
     * A case-sensitive substring test: "HTTP Proxy" matches, while "http proxy" does not.
     */
    fun isProxyMethod(method: String) = method.contains("Proxy")

    /**
     * The result is set only if something was saved during this visit. Otherwise the caller
     * receives whatever result was already set, which by default is cancelled. The two extras tell
     * the caller which lists to reload. The toolbar's up button also goes through this method.
     */
    override fun onBackPressed() {
        if (serversChanged || optionsChanged) setResult(
            Activity.RESULT_OK,
            Intent().also {
                it.putExtra("refreshServers", serversChanged)
                it.putExtra("refreshOptions", optionsChanged)
            }
        )
        super.onBackPressed()
        return
    }

    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy. mAdView must already be set by then.
        mAdView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The ad view and IronSource are paused before super.onPause. In onResume they are resumed
        // only after super.onResume.
        mAdView.pause()
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
        IronSource.onResume(this)
        // While a VPN is active these controls are disabled, and ivRefreshServer stays enabled.
        // The toast in onCreate appears once, but this check runs on every resume, and enables
        // them again once the VPN has stopped.
        val editable = !VpnStatus2.isVpnActive()
        viewBinding.ivServerAdd.isEnabled = editable
        viewBinding.ivRefreshTweak.isEnabled = editable
        viewBinding.ivTweakAdd.isEnabled = editable
        viewBinding.ivRefreshDns.isEnabled = editable
        viewBinding.ivDnsFlush.isEnabled = editable
        viewBinding.ivRefreshHost.isEnabled = editable
    }
}
