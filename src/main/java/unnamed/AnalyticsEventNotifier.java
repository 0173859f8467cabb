/*
 * Adapts one analytics event to ListenerSet.Event so that a listener set can deliver it to each
 * registered AnalyticsListener. The constructor fixes the event time, decoder counters and mode.
 * invoke then uses the mode to pick which listener callback runs, and afterwards calls V on the
 * same listener.
 */
package unnamed;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.ListenerSet;

public final class AnalyticsEventNotifier implements ListenerSet.Event {

    public final int mode;
    
    public final AnalyticsListener.EventTime eventTime;
    public final DecoderCounters decoderCounters;
    
    public AnalyticsEventNotifier(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters, int mode) {
        this.mode = mode;
        this.eventTime = eventTime;
        this.decoderCounters = decoderCounters;
    }

    @Override
    public final void invoke(Object obj) {
        // Mode 0 calls D with the stored event time, and every other mode value calls u0 instead;
        // both then call V.
        switch (mode) {
            case 0:
                AnalyticsListener.EventTime eventTime = this.eventTime;
                AnalyticsListener analyticsListener = (AnalyticsListener) obj;
                analyticsListener.D(eventTime);
                analyticsListener.V();
                return;
            default:
                AnalyticsListener.EventTime eventTime2 = this.eventTime;
                AnalyticsListener analyticsListener2 = (AnalyticsListener) obj;
                analyticsListener2.u0(eventTime2);
                analyticsListener2.V();
                return;
        }
    }
}
