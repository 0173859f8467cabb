/*
 * Hosts a speed-test web page in a WebView, next to a banner ad and an interstitial ad requested
 * in the background. onCreate starts both ad loads and then sets up the WebView. The WebView gets
 * JavaScript, forced darkening when the app is in night mode, and a progress callback that hides
 * the progress bar once loading completes. The banner is shown only after its load succeeds. Its
 * pause, resume and destroy follow the activity's lifecycle, and IronSource also receives pause
 * and resume.
 */
package com.welrovio.cloakme.presentation

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R

import unnamed.ActivitySpeedTestBinding
import unnamed.SpeedTestAdLoadCallback
import unnamed.ViewUtil

class SpeedTestActivity : AppCompatActivity() {

    val viewBinding by lazy { ActivitySpeedTestBinding.inflate(layoutInflater) }
    lateinit var mAdView: AdView
    /**
     * Not assigned anywhere in this class; the load callback is given this activity.
     */
    var interstitialAd: InterstitialAd? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        val adUnitId = getString(R.string.interstitial_ad_unit_id)
        // The load result goes to SpeedTestAdLoadCallback; nothing here waits for it.
        InterstitialAd.load(this, adUnitId, AdRequest.Builder().build(),
            SpeedTestAdLoadCallback(this)
        )
        mAdView = viewBinding.adView
        mAdView.loadAd(AdRequest.Builder().build())
        // The banner stays hidden until it reports onAdLoaded; a failed load never reaches
        // ViewUtil.show.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                ViewUtil.show(mAdView)
            }
        }

        viewBinding.webView.apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true

            val isDarkTheme =
                this@SpeedTestActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            // Each force-dark setting is applied only when the theme is dark and the installed
            // WebView supports that feature; otherwise the page is shown unchanged.
            if (isDarkTheme && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            }
            if (isDarkTheme && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                // The WebView darkens the page itself rather than using the page's own dark theme.
                WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY)
            }

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Intermediate progress values are ignored; the bar is hidden at 100, and
                    // nothing here shows it again on later navigations.
                    if (newProgress == 100)
                        ViewUtil.hide(viewBinding.progressBar)
                }
            }
            clearHistory()
            loadUrl("https://speedtest.example")
        }
    }

    override fun onDestroy() {
        // mAdView is assigned in onCreate, so this call and the pause and resume calls below rely
        // on onCreate having run.
        mAdView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        mAdView.pause()
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mAdView.resume()
        IronSource.onResume(this)
    }
}
