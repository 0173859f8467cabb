// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
    class EventTime {}
    class Events { public Events(com.google.android.exoplayer2.util.FlagSet f, android.util.SparseArray<EventTime> t) {} }
    void y0(); void k0(); void V(); void D(EventTime t); void u0(EventTime t); void Z(Events e);
    void onMetadata(EventTime t, com.google.android.exoplayer2.metadata.Metadata m);
    void v(EventTime t, com.google.android.exoplayer2.PlaybackException e);
    void b0(EventTime t, com.google.android.exoplayer2.source.MediaLoadData d);
}
