/*
 * Ad callbacks for the tether screen. The load callback stores a loaded interstitial on the
 * activity and attaches the full-screen callback. That callback clears the stored ad once it is
 * shown and thanks the user when it is dismissed.
 */
package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.TetherActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class TetherAdCallback(val activity: TetherActivity) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        // Clearing the ad on show means each loaded interstitial is shown once, and another must
        // be loaded before the next show.
        activity.interstitialAd = null
    }

    override fun onAdDismissedFullScreenContent() {
        with(activity) { MessageHelper.showMessage(this,false, getString(R.string.toast_ad_thank_you)) }
    }
}

/**
 * Keeps the tether screen's interstitial once it has loaded, with TetherAdCallback watching it; a
 * failed load leaves none.
 */
class InterstitialLoadCallback(val activity: TetherActivity) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        activity.interstitialAd = ad
        ad.fullScreenContentCallback = TetherAdCallback(activity)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // A failed load leaves the field null, so checks for a loaded ad see none.
        activity.interstitialAd = null
    }
}
