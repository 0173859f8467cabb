// Compile-only stand-in for androidx.window (not on the classpath): only the names the decompiled residue in unnamed uses.
package androidx.window.layout;

public class SidecarCompat {
    public Callback e;
    public Object d(android.app.Activity a) { return null; }
    public interface Callback { void a(android.app.Activity a, Object info); }
}
