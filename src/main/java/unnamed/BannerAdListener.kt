/*
 * Shows the banner once an ad has loaded, and keeps a loaded interstitial on the screen. Both
 * classes act only by writing to the given CustomActivity.
 */
package unnamed

import com.google.android.gms.ads.AdListener
import com.welrovio.cloakme.presentation.CustomActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class BannerAdListener(val activity: CustomActivity) : AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        activity.mAdView.show()
    }
}

/** Keeps the custom screen's interstitial once it has loaded; a failed load leaves none. */
class CustomAdLoadCallback(val activity: CustomActivity) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        activity.interstitialAd = ad
        // The full-screen events of this interstitial go to a callback tied to the same activity.
        ad.fullScreenContentCallback = InterstitialAdCallback(activity)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        activity.interstitialAd = null
    }
}
