/*
 * Handles an interstitial ad's full-screen events. Once the ad shows, the fragment's reference to
 * it is cleared so that ad is never shown twice. After dismissal, a replacement ad is loaded.
 */
package com.welrovio.cloakme.presentation.home

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.R
import unnamed.showToast

class HomeInterstitialAdCallback(private val fragment: HomeFragment) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // 用户关闭广告后显示感谢提示，并加载下一个广告
        with (fragment) {
            requireContext().showToast(false, getString(R.string.toast_ad_thank_you))
            loadInterstitialAd()
        }
    }

    override fun onAdShowedFullScreenContent() {
        fragment.interstitialAd = null
    }

}
