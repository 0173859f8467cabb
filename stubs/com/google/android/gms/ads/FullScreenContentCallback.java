// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

/** Told when a full-screen ad is shown, when the user closes it, and when it could not be shown. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
        // The app's callbacks override what they need.
    }

    public void onAdDismissedFullScreenContent() {
        // The app's callbacks override what they need.
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // The app's callbacks override what they need.
    }
}
