package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.TetherActivity

internal class TetherAdCallback(val activity: TetherActivity) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        // Drops the stored ad once shown, so that instance is not shown again.
        activity.interstitialAd = null
    }

    override fun onAdDismissedFullScreenContent() {
        with(activity) { Snackbars.show(this,false, getString(R.string.toast_ad_thank_you)) }
    }
}
