// Compile-only stand-in for constraintlayout-core (not on the classpath; 1.1.3 uses the old solver): only the names the decompiled residue in unnamed uses.
package androidx.constraintlayout.core;

public class LinearSystem { public void u() {} public void q() throws Exception {} public int o(Object anchor) { return 0; } }
