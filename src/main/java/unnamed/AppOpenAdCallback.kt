package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.util.AppOpenAdUtil

class AppOpenAdCallback(val util: AppOpenAdUtil) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        //set the ad to null
        util.appOpenAd = null
        // The static flag is cleared before loadAd, which reloads the next ad.
        AppOpenAdUtil.isShowingAd = false

        //Loading another ad
        util.loadAd()
    }

    override fun onAdShowedFullScreenContent() {
        // Called when ad is shown.
        AppOpenAdUtil.isShowingAd = true
    }
}
