// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad network cannot be reached here:
// every load fails with "no fill" (code 3) on the main looper unless a test calls TestAdFill.fillLoads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner: a real view, so layouts can hold it; a filled load tells the listener it loaded. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean loading;
    private boolean destroyed;
    private boolean paused;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the SDK, which throws when the ad size or unit id is unset, this loads regardless.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        loading = true;
        final boolean filled = TestAdFill.fills();
        TestAdFill.post(() -> {
            loading = false;
            if (destroyed || adListener == null) return;
            if (filled) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(TestAdFill.noFillError());
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** After this the banner loads nothing more and tells its listener nothing more. */
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
