// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

/** An ad request; the stand-in sends it nowhere. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
