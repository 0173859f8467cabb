// Compile-only stand-in for androidx.camera.camera2.internal.b, an obfuscated name of CameraX that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.camera.camera2.internal;

public class b {
    public int e;
    public Users a_3;
    public Session h;
    public void r(String message, Throwable cause) {}
    public void I() {}
    public void F(java.util.List<?> useCases) {}
    public void G(boolean b) {}
    public void H(boolean b) {}
    public interface Users { void g(String useCaseId); }
    public interface Session { void j(); }
    public static class d {
        public b this$0;
        public boolean c() { return false; }
        public static class b_2 { public boolean b; public d this$1; }
    }
}
