/*
 * Manages the speed test screen's interstitial ad. The load callback stores a loaded ad and
 * attaches the full-screen callback, or clears the field when loading fails. The field is cleared
 * once the ad shows, and dismissing the ad shows a thank-you message.
 */
package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.SpeedTestActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class SpeedTestAdCallback(private val activity: SpeedTestActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        MessageHelper.showMessage(activity, false, activity.getString(R.string.toast_ad_thank_you))
    }

    override fun onAdShowedFullScreenContent() {
        // Drops the activity's reference as soon as the ad appears, so the shown ad is not kept
        // for another display.
        activity.interstitialAd = null
    }

}

/** Keeps the speed test screen's interstitial once it has loaded; a failed load leaves none. */
class SpeedTestAdLoadCallback(val activity: SpeedTestActivity) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        activity.interstitialAd = ad
        ad.fullScreenContentCallback = SpeedTestAdCallback(activity)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        activity.interstitialAd = null
    }
}
