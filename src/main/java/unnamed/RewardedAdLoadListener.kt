/*
 * Receives the result of loading the contest's rewarded ad. On failure it clears the stored ad,
 * shows a message chosen by firstClick and re-enables the earn button. On success it stores the ad
 * and attaches the contest callback, then shows the ad at once unless adSkipped is set.
 */
package unnamed

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ContestActivity

class RewardedAdLoadListener(val activity: ContestActivity) : RewardedAdLoadCallback() {
override fun onAdFailedToLoad(loadAdError: LoadAdError) {
    activity.rewardedAd = null

    val msg = activity.run {
        if (firstClick) getString(R.string.reward_pending)
        else getString(R.string.new_round_info)
    }
    MessageHelper.showMessage(activity, false, msg, type = 4)
    activity.btnEarnPoints.setEnabled(true)
}

override fun onAdLoaded(rewardedAd: RewardedAd) {
    activity.rewardedAd = rewardedAd
    rewardedAd.fullScreenContentCallback = ContestRewardedAdCallback(activity)
    if (!activity.adSkipped) {
        activity.btnEarnPoints.setEnabled(true)
        activity.rewardedAd?.show(activity, RewardAndRankingListener(activity, 0))
    }
}
}
