// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
    void x(String s); void n(com.google.android.exoplayer2.decoder.DecoderCounters c); void I(Exception e);
    class EventDispatcher { public AudioRendererEventListener b; }
}
