/*
 * Handles the interstitial ad's screen events: showing it clears the activity's stored ad, and
 * dismissing it shows a thank-you message.
 */
package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.CustomActivity

class InterstitialAdCallback(val activity: CustomActivity) : FullScreenContentCallback() {
override fun onAdDismissedFullScreenContent() {
    MessageHelper.showMessage(
        activity, false,
        activity.getString(R.string.toast_ad_thank_you)
    )
}

override fun onAdShowedFullScreenContent() {
    activity.interstitialAd = null
}
}
