// Compile-only stand-in for the InMobi SDK (not shipped): only the names the decompiled residue in unnamed uses.
package com.inmobi.media;

public class cq { public static void b(cq c) {} }
