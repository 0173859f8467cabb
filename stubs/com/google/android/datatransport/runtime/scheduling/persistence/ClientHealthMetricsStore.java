// Compile-only stand-in for Google datatransport (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.datatransport.runtime.scheduling.persistence;

public interface ClientHealthMetricsStore { Object c(); }
