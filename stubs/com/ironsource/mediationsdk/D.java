// Compile-only stand-in for the IronSource ad SDK (not served): only the names the decompiled residue in unnamed uses.
package com.ironsource.mediationsdk;

public class D {
    public static D a() { return new D(); }
    public void a(com.ironsource.mediationsdk.logger.IronSourceError error) {}
}
