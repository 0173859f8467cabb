// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Test-only switch of the stand-in, and its delivery. Only tests call fillLoads and noFill; the
 * stand-in's ad classes call the rest.
 */
public final class TestAdFill {
    private static volatile boolean fill;
    private static volatile int rewardAmount;

    private TestAdFill() {
    }

    /** From now on every load fills; a rewarded ad then rewards this amount. */
    public static void fillLoads(int amount) {
        rewardAmount = amount;
        fill = true;
    }

    /** Back to the default: every load fails with no fill. */
    public static void noFill() {
        fill = false;
    }

    public static boolean fills() {
        return fill;
    }

    /** The reward of a filled rewarded ad. */
    public static RewardItem reward() {
        final int amount = rewardAmount;
        return new RewardItem() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getType() {
                return "reward";
            }
        };
    }

    public static LoadAdError noFillError() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Runs the step on the main looper, as the real SDK delivers its callbacks. */
    public static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    /** Delivers a full-screen load: the ad when filling, else the no-fill error. */
    public static <AdT> void load(final AdLoadCallback<AdT> callback, final AdT ad) {
        final boolean filled = fill;
        post(() -> {
            if (filled) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(noFillError());
        });
    }

    /** A filled ad's show: shown, then the reward step if any, then dismissed. */
    public static void show(final FullScreenContentCallback callback, final Runnable reward) {
        // The SDK reports dismissal only when the user closes the ad; here all three run in one
        // posted step.
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (reward != null) reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
