/*
 * Shows the home fragment's banner once an ad loads, unless the fragment is detached or the banner
 * is null.
 */
package unnamed

import com.google.android.gms.ads.AdListener
import com.welrovio.cloakme.presentation.home.HomeFragment

class HomeAdListener(@JvmField val fragment: HomeFragment) : AdListener() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        if (fragment.isAdded) {
            val bannerAd = fragment.bannerAd
            if (bannerAd != null) {
                ViewUtil.show(bannerAd)
            }
        }
    }
}
