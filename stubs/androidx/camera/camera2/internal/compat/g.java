// Compile-only stand-in for androidx.camera.camera2.internal.compat.g, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.camera2.internal.compat;

public class g { public static class a { public android.hardware.camera2.CameraManager.AvailabilityCallback b; } }
