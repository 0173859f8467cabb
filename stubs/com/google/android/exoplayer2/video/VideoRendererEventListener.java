// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
    void L(com.google.android.exoplayer2.decoder.DecoderCounters c); void o(String s); void J(Exception e);
    class EventDispatcher { public VideoRendererEventListener b; }
}
