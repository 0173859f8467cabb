// Compile-only stand-in for androidx.camera.camera2.interop.a, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.camera2.interop;

public class a {
    public java.util.concurrent.Executor d;
    public void b(androidx.concurrent.futures.CallbackToFutureAdapter.Completer<?> completer) {}
}
