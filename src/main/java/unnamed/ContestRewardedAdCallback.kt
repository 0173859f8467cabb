/*
 * When the contest's rewarded ad shows, this clears the spent ad and shows the earn button; on
 * dismissal it starts a 61000 ms timer and sets adSkipped.
 */
package unnamed

import com.google.android.gms.ads.FullScreenContentCallback
import com.welrovio.cloakme.presentation.ContestActivity

class ContestRewardedAdCallback(val activity: ContestActivity) : FullScreenContentCallback() {
override fun onAdDismissedFullScreenContent() {
    activity.scheduleTimer(61000L)
    activity.adSkipped = true
    activity.firstClick = false
}

override fun onAdShowedFullScreenContent() {
    activity.rewardedAd = null
    activity.btnEarnPoints.show()
    activity.pbLoadingAd.hide()
}
}
