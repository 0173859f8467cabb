/*
 * When the rewarded ad shows, the fragment drops its reference to it, shows the add-time button
 * again and hides the ad loading indicator.
 */
package com.welrovio.cloakme.presentation.home

import com.google.android.gms.ads.FullScreenContentCallback
import unnamed.hide
import unnamed.show

class HomeRewardedAdCallback(private val fragment: HomeFragment) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        fragment.rewardedAd = null
        fragment.btnAddTime.show()
        fragment.pbLoadingAd.hide()
    }
}
