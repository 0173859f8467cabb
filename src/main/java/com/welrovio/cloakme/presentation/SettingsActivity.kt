/*
 * Shows and stores the app's settings. The theme and TLS spinners are saved as list positions in
 * MMKV, while the vibrate, DNS-forward and UDP-forward switches and the resolver strings are read
 * from the default SharedPreferences. onCreate reads each stored value and sets the control's
 * starting state before it attaches that control's listener. Each of the DNS and UDP switches has
 * a change link, which starts enabled only when its switch is on. The activity itself is passed
 * into the switch and click listeners, and pause and resume are forwarded to IronSource.
 */
package com.welrovio.cloakme.presentation

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

import com.google.android.material.textview.MaterialTextView
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.vpn_status.VpnStatus2
import com.tencent.mmkv.MMKV

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.ClickAction
import unnamed.ScreenClickHandler
import unnamed.DnsToggleListener
import unnamed.ToggleCheckListener
import unnamed.UdpToggleListener
import unnamed.ActivitySettingsBinding
import unnamed.StringSpinnerAdapter

class SettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * Fallback spinner position used when tlsVersion has never been stored, which selects the
         * first entry of R.array.tls_version.
         */
        const val DEFAULT_INT = 0
    }

    val viewBinding by lazy { ActivitySettingsBinding.inflate(layoutInflater) }
    val mmkv by lazy {
        MMKV.defaultMMKV()
    }
    /**
     * The switch and resolver keys come from these SharedPreferences, whereas both spinner
     * positions are read from and written to MMKV.
     */
    val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    /**
     * Resolver values as loaded in onCreate; udpResolver keeps only the part after
     * localAddressPrefix.
     */
    var dnsResolver = ""
    var udpResolver = ""
    val localAddressPrefix = "127.0.0.1:"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val darkThemeArr = resources.getStringArray(R.array.theme_mode)
        viewBinding.themeSpinner.adapter = StringSpinnerAdapter(this, darkThemeArr)
        // With no stored darkMode the spinner starts at position 1, the second theme entry;
        // passing false skips the selection animation.
        viewBinding.themeSpinner.setSelection(mmkv.decodeInt("darkMode", 1), false)
        viewBinding.themeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The raw position is saved, not the resulting night mode, so reopening the screen
                // restores the same spinner item.
                mmkv.encode("darkMode", position)
                val hourFormat = SimpleDateFormat("HH", Locale.ENGLISH)
                // The hour is read only at the moment of selection, so choosing position 2 at
                // 20:00 gives mode 1 and choosing it at 09:00 gives mode 0; nothing here
                // re-evaluates it later.
                val hourOfTheDay = hourFormat.format(Date()).toInt()
                // Position 2 follows the system; before Android 10 the hour of the day picks day or night instead.
                var mode = position
                if (position == 2)
                    if (hourOfTheDay in 6..17) {
                        mode = 0
                    } else {
                        mode = 1
                    }
                // On Android 10 and later the raw position is used, so position 2 falls to the
                // else branch and becomes MODE_NIGHT_FOLLOW_SYSTEM; below Android 10 the same
                // choice made at 20:00 becomes MODE_NIGHT_YES.
                val nightMode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) mode else position
                AppCompatDelegate.setDefaultNightMode(
                    when (nightMode) {
                        0 -> AppCompatDelegate.MODE_NIGHT_NO
                        1 -> AppCompatDelegate.MODE_NIGHT_YES
                        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    }
                )
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {}
        }

        // Vibration counts as on when the key has never been stored.
        val vibrate = prefs.getBoolean("vibrate", true)
        viewBinding.vibrateSwitch.isChecked = vibrate
        viewBinding.vibrateSwitch.setOnCheckedChangeListener(ToggleCheckListener(this, 2))

        // The defaults differ: DNS forwarding starts off and UDP forwarding starts on, and each
        // change link's enabled state mirrors its switch.
        val dnsForward = prefs.getBoolean("dnsForward", false)
        val udpForward = prefs.getBoolean("udpForward", true)
        val changeDnsTV = viewBinding.tvChangeDns
        changeDnsTV.isEnabled = dnsForward
        viewBinding.dnsSwitch.isChecked = dnsForward
        viewBinding.dnsSwitch.setOnCheckedChangeListener(DnsToggleListener(changeDnsTV, this))
        val changeUdpTV = viewBinding.tvChangeUdp
        changeUdpTV.isEnabled = udpForward
        viewBinding.udpSwitch.isChecked = udpForward
        viewBinding.udpSwitch.setOnCheckedChangeListener(UdpToggleListener(changeUdpTV, this, 0))

        dnsResolver = prefs.getString("dnsResolver", "").toString()
        val dnsTV = viewBinding.tvCurrentDns
        showCurrentValue(dnsTV, dnsResolver)
        changeDnsTV.setOnClickListener(ScreenClickHandler(this, 2))

        udpResolver = prefs.getString("udpResolver", localAddressPrefix + "7300")
            .toString()
            .replace(localAddressPrefix, "")
        val udpTV = viewBinding.tvCurrentUdp
        showCurrentValue(udpTV, udpResolver)
        changeUdpTV.setOnClickListener(ClickAction(this, 3))

        val tlsVersionsArr = resources.getStringArray(R.array.tls_version)
        viewBinding.tlsSpinner.adapter = StringSpinnerAdapter(this, tlsVersionsArr)
        viewBinding.tlsSpinner.setSelection(mmkv.decodeInt("tlsVersion", DEFAULT_INT), false)
        viewBinding.tlsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Only the index is stored; this class never maps it to a TLS version name.
                mmkv.encode("tlsVersion", position)
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {}
        }

        // When VpnStatus2.isVpnActive() is true, every control is disabled. This runs after the listeners
        // and initial states are set, so the current values stay visible but can't be changed.
        if (VpnStatus2.isVpnActive()) {
            viewBinding.themeSpinner.isEnabled = false
            viewBinding.vibrateSwitch.isEnabled = false
            viewBinding.dnsSwitch.isEnabled = false
            viewBinding.tvChangeDns.isEnabled = false
            viewBinding.udpSwitch.isEnabled = false
            viewBinding.tvChangeUdp.isEnabled = false
            viewBinding.tlsSpinner.isEnabled = false
        }

    }

    fun showCurrentValue(tv: MaterialTextView, value: String) {
        // Fills the label_current format string with the value via String.format, which uses the
        // default locale.
        tv.text = String.format(getString(R.string.label_current), value)
    }

    override fun onPause() {
        // IronSource is paused before the activity's own pause and resumed after super.onResume,
        // so its pause and resume calls fall just inside the activity's own.
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
