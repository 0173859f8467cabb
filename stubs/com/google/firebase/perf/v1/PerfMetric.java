// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.v1;

public class PerfMetric {
    public static Builder newBuilder() { return null; }
    /**
     * newBuilder gives null here; Firebase returns a new builder.
     */
    public interface Builder { Builder setTraceMetric(TraceMetric m); Builder setNetworkRequestMetric(NetworkRequestMetric m); Builder setGaugeMetric(GaugeMetric m); }
}
