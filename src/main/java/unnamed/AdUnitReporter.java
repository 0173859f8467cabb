/*
 * Routes error and ad-info reports to one of two singleton handlers, chosen by the ad unit fixed
 * at construction. An interstitial error goes to D.a(), a rewarded-video error or ad info goes to
 * ac.a(), and any other unit only logs an internal warning.
 */
package unnamed;

import com.ironsource.mediationsdk.D;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.logger.IronSourceError;

public final class AdUnitReporter {

    public IronSource.AD_UNIT adUnit;

    public AdUnitReporter(IronSource.AD_UNIT adUnit) {
        this.adUnit = adUnit;
    }

    public final void reportError(IronSourceError error) {
        if (this.adUnit == IronSource.AD_UNIT.INTERSTITIAL) {
            D.a().a(error);
        }
        else if (this.adUnit == IronSource.AD_UNIT.REWARDED_VIDEO) {
            com.ironsource.mediationsdk.ac.a().a(error);
        }
        else {
            IronLog.INTERNAL.warning("ad unit not supported - " + this.adUnit);
        }
    }

    /**
     * Only rewarded video is handled here, so an interstitial reporter logs the same warning as an
     * unsupported unit.
     */
    public final void reportAdInfo(boolean b, AdInfo info) {
        if (this.adUnit == IronSource.AD_UNIT.REWARDED_VIDEO) {
            com.ironsource.mediationsdk.ac.a().a(b, info);
        }
        else {
            IronLog.INTERNAL.warning("ad unit not supported - " + this.adUnit);
        }
    }
}
