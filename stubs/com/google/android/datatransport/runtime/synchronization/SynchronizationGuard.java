// Compile-only stand-in for Google datatransport (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard { interface CriticalSection<T> { T execute(); } }
