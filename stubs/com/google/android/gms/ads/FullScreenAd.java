// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

/** What the stand-in's full-screen ads share: their unit id and the callback told when one is shown. */
public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }
}
