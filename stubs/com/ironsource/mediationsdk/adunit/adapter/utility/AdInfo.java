// Compile-only stand-in for the IronSource ad SDK (not served): only the names the decompiled residue in unnamed uses.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {}
