// Compile-only stand-in for androidx.camera.camera2.internal.compat.a, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.camera2.internal.compat;

public class a { public static class c { public android.hardware.camera2.CameraCaptureSession.StateCallback a; } }
