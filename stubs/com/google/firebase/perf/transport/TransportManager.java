// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.transport;

public class TransportManager { public void e(com.google.firebase.perf.v1.PerfMetric.Builder b, com.google.firebase.perf.v1.ApplicationProcessState p) {} }
