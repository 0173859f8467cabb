/*
 * Keeps one app-open ad and shows it each time the app process comes back to the foreground. The
 * instance registers itself for activity callbacks, which record the activity last started or
 * resumed, and for process lifecycle events, whose ON_START either shows a cached ad on that
 * activity or starts loading a new one. Construction also writes AppUtil's signatureKey and
 * secretKey, the keys that AppUtil's decryption needs.
 */
package com.welrovio.cloakme.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleEventObserver

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.welrovio.cloakme.JApplication
import com.welrovio.cloakme.R

import unnamed.AppOpenAdCallback
import androidx.lifecycle.LifecycleOwner

class AppOpenAdUtil(private val application: JApplication)
    : Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    /**
     * Set only by the load callback below; isAdAvailable treats it as usable together with
     * loadTime.
     */
    var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock milliseconds of the last successful load, measured against the four-hour limit in
     * isAdAvailable.
     */
    private var loadTime: Long = 0
    private var currentActivity: Activity? = null

    companion object {
        /**
         * Kept in the companion, so it is one flag for the process; while set, ON_START shows
         * nothing.
         */
        var isShowingAd: Boolean = false
    }

    init {
        application.registerActivityLifecycleCallbacks(this)
        // The process lifecycle sends ON_START when the app as a whole returns to the foreground,
        // not for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Get Signature key
        val signatureKey = AppUtil.computeSignatureKey(application.packageName,
                                                       application.applicationContext)
        // Get secret key
        val secretKey = AppUtil.getSecretKey()

        // Inside apply, this is AppUtil, so these assignments write AppUtil's properties rather
        // than the local vals of the same names.
        AppUtil.apply {
            this.signatureKey = signatureKey
            this.secretKey = secretKey
        }
    }

    fun loadAd() {
        if (isAdAvailable()) {
            return
        }

        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = System.currentTimeMillis()
            }

            // A failure leaves appOpenAd as it was; a later ON_START with no fresh ad calls loadAd
            // again.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
        }
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            application, application.getString(R.string.ad_open_unit_id), request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
    }

    /**
     * Example: an ad loaded at 12:00 is still available at 15:59:59 but not at 16:00, since the
     * check is strictly less than 14400000 ms.
     */
    private fun isAdAvailable(): Boolean {
        // A loaded ad is used for at most 4 hours
        return appOpenAd != null && (System.currentTimeMillis() - loadTime < 14400000L)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            if (!isShowingAd && isAdAvailable()) {
                // With no recorded activity, nothing is shown and no load starts either.
                currentActivity?.let {
                    val fullScreenContentCallback = AppOpenAdCallback(this)

                    appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
                    appOpenAd?.show(it)
                }
            } else {
                // Also reached while an ad is showing; loadAd then returns at once if the cached
                // ad is still fresh.
                loadAd()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Any destroyed activity clears the reference, even one that was not the recorded one.
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
}
