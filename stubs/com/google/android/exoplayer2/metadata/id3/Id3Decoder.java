// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.metadata.id3;

public class Id3Decoder { public interface FramePredicate { boolean c(int a, int b, int c, int d, int e); } }
