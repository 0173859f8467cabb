// Compile-only stand-in for androidx.camera.camera2.internal.f, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.camera2.internal;

public class f { public void q(f session) {} }
