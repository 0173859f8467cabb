// Compile-only stand-in for com.journeyapps.barcodescanner.b, an obfuscated name of zxing-android-embedded that the real jar does not have: only what the decompiled residue in unnamed uses.
package com.journeyapps.barcodescanner;

public class b {
    public android.app.Activity a;
    public boolean d;
    public void a() {}
    public void c() {}
    public static class a { public b this$0; }
}
