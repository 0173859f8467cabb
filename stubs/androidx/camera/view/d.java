// Compile-only stand-in for androidx.camera.view.d, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.view;

public class d {
    public c f;
    public Object g;
    public android.view.SurfaceView e;
    public static class c {
        public d this$0;
        public android.util.Size a;
        public androidx.camera.core.SurfaceRequest b;
        public boolean d;
        public void a() {}
        public boolean b() { return false; }
    }
}
