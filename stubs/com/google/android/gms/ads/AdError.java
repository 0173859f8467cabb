// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

/** Why an ad failed: code, message and the domain that reported it. */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ", " + domain + ")";
    }
}
