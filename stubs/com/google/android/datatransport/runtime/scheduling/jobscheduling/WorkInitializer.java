// Compile-only stand-in for Google datatransport (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class WorkInitializer {
    public Store b; public Scheduler c; public Guard d;
    public interface Store { Iterable<com.google.android.datatransport.runtime.TransportContext> B(); }
    public interface Scheduler { void a(com.google.android.datatransport.runtime.TransportContext t, int attempt); }
    public interface Guard { Object b(Object section); }
}
