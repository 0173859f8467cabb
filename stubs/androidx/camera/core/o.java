// Compile-only stand-in for androidx.camera.core.o, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.core;

public class o { public Object a; public androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Void> k; }
