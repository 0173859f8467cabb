package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.SpeedTestActivity

internal class SpeedTestAdCallback(private val activity: SpeedTestActivity) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // Thanks the user once the ad is closed.
        MessageHelper.showToast(activity, false, activity.getString(R.string.toast_ad_thank_you))
    }

    override fun onAdShowedFullScreenContent() {
        // An interstitial is single use, so the reference is dropped once it is shown.
        activity.mInterstitialAd = null
    }

}
