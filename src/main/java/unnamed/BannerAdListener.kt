package unnamed

import com.google.android.gms.ads.AdListener
import com.welrovio.cloakme.presentation.CustomActivity

/**
 * The banner view is only shown once an ad has actually loaded, so an empty slot stays hidden.
 */
class BannerAdListener(val activity: CustomActivity) : AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        activity.mAdView.show()
    }
}
