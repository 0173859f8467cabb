// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.session.gauges;

public class MemoryGaugeCollector { public static Object f; public java.util.Collection<Object> b; public Object b(com.google.firebase.perf.util.Timer t) { return null; } }
