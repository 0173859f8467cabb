// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.TestAdFill;

/** A rewarded ad; showing a filled one rewards the user with the amount the test gave. */
public class RewardedAd extends FullScreenAd {
    private final RewardItem reward;

    private RewardedAd(String adUnitId, RewardItem reward) {
        super(adUnitId);
        this.reward = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        TestAdFill.load(callback, new RewardedAd(adUnitId, TestAdFill.reward()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Always rewards, unlike the SDK, which waits for the user to earn it.
        TestAdFill.show(getFullScreenContentCallback(), () -> listener.onUserEarnedReward(reward));
    }
}
