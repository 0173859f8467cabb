// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.util;

public class Timer { public long a; public long c(Timer t) { return 0; } }
