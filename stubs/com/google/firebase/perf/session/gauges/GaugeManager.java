// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.session.gauges;

public class GaugeManager { public static void c(GaugeManager g, String s, com.google.firebase.perf.v1.ApplicationProcessState p) {} }
