// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.decoder;

public class DecoderCounters {}
