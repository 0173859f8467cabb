// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.TestAdFill;

/** An interstitial; showing a filled one reports it shown, then closed. */
public class InterstitialAd extends FullScreenAd {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        TestAdFill.load(callback, new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) {
        // Unlike the SDK, nothing is put on screen.
        TestAdFill.show(getFullScreenContentCallback(), null);
    }
}
