/*
 * Runs the tether screen. The start button goes through a ConfirmClickListener for TetherService,
 * and its label reflects whether that service was running when the screen opened. A checkbox keeps
 * enableTether in the default MMKV store. The screen loads a banner, made visible only once an ad
 * arrives, and an interstitial through InterstitialLoadCallback. While resumed it listens to
 * VpnStatus2 byte counts, formats both totals with formatBytes and hands them to a
 * DispatchRunnable on the UI thread. onPause removes the listener again.
 */
package com.welrovio.cloakme.presentation

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.common.service.TetherService
import com.welrovio.vpn_status.VpnStatus2
import com.tencent.mmkv.MMKV
import kotlin.math.log
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import unnamed.IncludedLayoutBinding
import unnamed.InterstitialLoadCallback
import unnamed.ConfirmClickListener
import unnamed.TetherBinding
import unnamed.DispatchRunnable
import unnamed.isServiceRunning
import unnamed.show

class TetherActivity : AppCompatActivity(), VpnStatus2.ByteCountListener {

    lateinit var mAdView: AdView
    var interstitialAd: InterstitialAd? = null
    /**
     * Inflates the layout and checks it by hand, with missingId set before each lookup so the
     * exception names the first absent view. cvTetherTraffic, ivTetherDownload, ivTetherUpload and
     * tvTetherStatus must exist but are not kept in TetherBinding.
     */
    private val viewBindingLazy = lazy {
        val root = layoutInflater.inflate(R.layout.activity_tether, null, false)
        var missingId = R.id.adView
        val adView = ViewBindings.findChildViewById<AdView>(root, R.id.adView)
        if (adView != null) {
            missingId = R.id.btnStartTether
            val startButton = ViewBindings.findChildViewById<MaterialButton>(root, R.id.btnStartTether)
            if (startButton != null) {
                missingId = R.id.cbEnableTether
                val enableTether = ViewBindings.findChildViewById<MaterialCheckBox>(root, R.id.cbEnableTether)
                if (enableTether != null) {
                    missingId = R.id.cvTetherTraffic
                    if (ViewBindings.findChildViewById<CardView>(root, R.id.cvTetherTraffic) != null) {
                        missingId = R.id.includedToolbar
                        val toolBarView = ViewBindings.findChildViewById<View>(root, R.id.includedToolbar)
                        if (toolBarView != null) {
                            // The included toolbar layout gets its own IncludedLayoutBinding,
                            // whose toolBar becomes the action bar in onCreate.
                            val toolBar = IncludedLayoutBinding.bind(toolBarView)
                            missingId = R.id.ivTetherDownload
                            if (ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.ivTetherDownload) != null) {
                                missingId = R.id.ivTetherUpload
                                if (ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.ivTetherUpload) != null) {
                                    missingId = R.id.tvTetherStatus
                                    if (ViewBindings.findChildViewById<MaterialTextView>(root, R.id.tvTetherStatus) != null) {
                                        missingId = R.id.txtTotalDownload
                                        val trafficIn =
                                            ViewBindings.findChildViewById<MaterialTextView>(root, R.id.txtTotalDownload)
                                        if (trafficIn != null) {
                                            missingId = R.id.txtTotalUpload
                                            val trafficOut =
                                                ViewBindings.findChildViewById<MaterialTextView>(root, R.id.txtTotalUpload)
                                            if (trafficOut != null) {
                                                return@lazy TetherBinding(
                                                    root as ConstraintLayout, adView, startButton, enableTether,
                                                    toolBar, trafficIn, trafficOut
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
    private val mmkvLazy = lazy { MMKV.defaultMMKV() }

    val viewBinding: TetherBinding
        get() = viewBindingLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewBinding inflates the layout here, so a missing view throws before any
        // listener is set.
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolBar.toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val tetherIntent = Intent(this, TetherService::class.java)
        // ConfirmClickListener receives this activity, the TetherService class, its intent and the
        // code 2.
        viewBinding.startButton.setOnClickListener(
            ConfirmClickListener(
                this,
                TetherService::class.java,
                tetherIntent,
                2
            )
        )

        // The label is set only here, so it reflects the service state at the moment the screen
        // was created.
        viewBinding.startButton.text =
            if (isServiceRunning(this, TetherService::class.java)) getString(R.string.stop) else getString(
                R.string.start
            )

        // The checkbox starts from the stored value, which is false when absent, and each change
        // is written straight back.
        viewBinding.enableTether.isChecked = mmkvLazy.value.decodeBool("enableTether", false)
        viewBinding.enableTether.setOnCheckedChangeListener { _, isChecked ->
            mmkvLazy.value.encode(
                "enableTether",
                isChecked
            )
        }

        // The interstitial's ad unit id is the tether_close string resource, and
        // InterstitialLoadCallback receives this activity.
        InterstitialAd.load(
            this,
            getString(R.string.tether_close),
            AdRequest.Builder().build(),
            InterstitialLoadCallback(this)
        )

        mAdView = viewBinding.adView
        mAdView.loadAd(AdRequest.Builder().build())
        // The banner is made visible through show only when an ad has loaded.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mAdView.show()
            }
        }
    }

    override fun onDestroy() {
        // mAdView is lateinit and is set in onCreate, so it exists by the time the screen is
        // destroyed.
        mAdView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        mAdView.pause()
        IronSource.onPause(this@TetherActivity)
        // Removing the listener here, paired with adding it in onResume, stops count updates while
        // the screen is not in the foreground.
        VpnStatus2.removeByteCountListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
        IronSource.onResume(this@TetherActivity)
        VpnStatus2.addByteCountListener(this)
    }

    override fun updateByteCount(inBytes: Long, outBytes: Long, inPackets: Long, outPackets: Long) {
        // Both totals are formatted on the calling thread. runOnUiThread then runs
        // DispatchRunnable with code 7 on the main thread, where views may be changed, whichever
        // thread delivered the counts.
        val trafficIn = formatBytes(this, inBytes, resources)
        val trafficOut = formatBytes(this, outBytes, resources)

        runOnUiThread(DispatchRunnable(this, trafficIn, trafficOut, 7))
    }

    companion object {
        @JvmStatic
        fun formatBytes(
            activity: TetherActivity,
            bytes: Long,
            resources: Resources
        ): String {
            val unit = 1024.0
            // Natural logs on both sides give the base-1024 log, truncated. For example, 500 bytes
            // gives about 0.9, which becomes 0, and 1572864 bytes gives about 2.06, which becomes
            // 2.
            var exp = (log(bytes.toDouble(), Math.E) / log(unit, Math.E)).toInt()
            exp = min(exp, 3)
            // For 0 bytes, the log is negative infinity, which toInt turns into Int.MIN_VALUE, and
            // this clamp brings it to 0. Above the GB range, exp stays 3, so 5 TiB shows as 5120
            // with the GB string.
            exp = max(exp, 0)

            // For example, 1572864 / 1024^2 = 1.5, which is shown with volume_mbyte.
            val bytesUnit = (bytes / unit.pow(exp.toDouble())).toFloat()
            return when (exp) {
                0 -> resources.getString(R.string.volume_byte, bytesUnit)
                1 -> resources.getString(R.string.volume_kbyte, bytesUnit)
                2 -> resources.getString(R.string.volume_mbyte, bytesUnit)
                else -> resources.getString(R.string.volume_gbyte, bytesUnit)
            }
        }
    }
}
