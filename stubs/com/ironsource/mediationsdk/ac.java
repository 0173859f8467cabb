// Compile-only stand-in for the IronSource ad SDK (not served): only the names the decompiled residue in unnamed uses.
package com.ironsource.mediationsdk;

public class ac {
    public static ac a() { return new ac(); }
    public void a(com.ironsource.mediationsdk.logger.IronSourceError error) {}
    public void a(boolean available, com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo info) {}
}
