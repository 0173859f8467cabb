// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2;

public final class C { public static final int LENGTH_UNSET = -1; public static final int PERCENTAGE_UNSET = -1; }
