// Compile-only stand-in for androidx.camera.core.impl.o, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.core.impl;

public class o {
    public static Object q, r, u, v, w, x;
    public <T> T e(Object option, T valueIfMissing) { return valueIfMissing; }
}
