// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.v1;

public class TraceMetric {
    public static Builder e0() { return null; }
    public static void N(TraceMetric m, java.util.List<TraceMetric> l) {}
    public static void Q(TraceMetric m, Object session) {}
    public static class Builder { public Object b; public void A(String n) {} public void y(long t) {} public void z(long d) {} public Object a() { return null; } public void t() {} }
}
