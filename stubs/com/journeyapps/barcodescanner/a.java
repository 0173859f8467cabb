// Compile-only stand-in for com.journeyapps.barcodescanner.a, an obfuscated name of zxing-android-embedded that the real jar does not have: only what the decompiled residue in unnamed uses.
package com.journeyapps.barcodescanner;

public class a {
    public static void a(a view) {}
    public static class c { public a this$0; }
}
