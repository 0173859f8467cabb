// Plain stand-in for the IronSource ad SDK, which is not served: the app only pauses and resumes it with
// its activities, which does nothing here; AD_UNIT is for the decompiled residue in unnamed.
package com.ironsource.mediationsdk;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }
    public static void onPause(android.app.Activity activity) {}
    public static void onResume(android.app.Activity activity) {}
}
