// Compile-only stand-in for androidx.camera.core.i, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.core;

public class i {
    public Object v, w, x;
    public void e(Object pending) {}
}
