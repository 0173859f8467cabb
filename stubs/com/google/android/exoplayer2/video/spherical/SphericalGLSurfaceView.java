// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.video.spherical;

public class SphericalGLSurfaceView {
    public android.graphics.SurfaceTexture g;
    public android.view.Surface h;
    public java.util.List<Listener> a;
    public interface Listener { void u(android.view.Surface s); }
}
