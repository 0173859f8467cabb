// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

/** Told, on the main thread, whether a full-screen ad loaded. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
        // The app's callbacks override what they need.
    }

    public void onAdFailedToLoad(LoadAdError error) {
        // The app's callbacks override what they need.
    }
}
