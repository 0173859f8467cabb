// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

/** Told, on the main thread, how a banner's load went. */
public abstract class AdListener {
    public void onAdLoaded() {
        // The app's listeners override what they need.
    }

    public void onAdFailedToLoad(LoadAdError error) {
        // The app's listeners override what they need.
    }
}
