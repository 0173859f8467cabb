// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.extractor.mp3;

public class Mp3Extractor implements com.google.android.exoplayer2.extractor.Extractor { public static Object u; }
