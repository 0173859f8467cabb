// Compile-only stand-in for androidx.window (not on the classpath): only the names the decompiled residue in unnamed uses.
package androidx.window.layout;

public interface WindowInfoTracker { Object Companion = null; }
