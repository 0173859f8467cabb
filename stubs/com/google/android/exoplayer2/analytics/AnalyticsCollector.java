// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.analytics;

public class AnalyticsCollector {
    public Runnable0 f;
    public android.util.SparseArray<AnalyticsListener.EventTime> eventTimes;
    public interface Runnable0 { void e(); }
}
