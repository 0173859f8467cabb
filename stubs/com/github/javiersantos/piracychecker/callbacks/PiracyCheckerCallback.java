// Stand-in for PiracyChecker's PiracyCheckerCallback (com.github.javiersantos:piracychecker, not served).
package com.github.javiersantos.piracychecker.callbacks;

import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

public abstract class PiracyCheckerCallback {
    public abstract void allow();

    public abstract void doNotAllow(PiracyCheckerError error, PirateApp app);

    /** A check that could not run refuses as well. */
    public void onError(PiracyCheckerError error) {
        doNotAllow(error, null);
    }
}
