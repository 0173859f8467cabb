package com.welrovio.cloakme.presentation

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import unnamed.showToast

/**
 * After a full-screen ad on ContestActivity, a thank-you message is shown and the flow continues.
 */
class ContestAdCallback(
    val activity: ContestActivity
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        activity.showToast(false, activity.getString(R.string.toast_ad_thank_you))
        activity.continueAfterAd()
    }

    /** An ad that could not be shown is dropped, and the flow goes on to the rewarded ad. */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.interstitialAd = null
        activity.continueAfterAd()
    }

    /**
     * The loaded ad is cleared once it is shown, since an interstitial can only be shown once.
     */
    override fun onAdShowedFullScreenContent() {
        activity.interstitialAd = null
    }
}
