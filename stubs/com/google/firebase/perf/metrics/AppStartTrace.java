// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.metrics;

public class AppStartTrace {
    public com.google.firebase.perf.util.Timer f, g, h, i; public Sessions j; public Transport b;
    public interface Sessions { Object a(); }
    public interface Transport { void d(com.google.firebase.perf.v1.TraceMetric m, com.google.firebase.perf.v1.ApplicationProcessState s); }
}
