// Compile-only stand-in for androidx.camera.core.impl.n, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.core.impl;

public class n { public static class b { public boolean c, d; } }
