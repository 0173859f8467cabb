// Compile-only stand-in for androidx.work (not shipped): only the names the decompiled residue in unnamed uses.
package androidx.work.impl.utils;

public abstract class CancelWorkRunnable { public abstract void c(); public void a(Object workManager, String id) {} public void b(Object workManager) {} }
