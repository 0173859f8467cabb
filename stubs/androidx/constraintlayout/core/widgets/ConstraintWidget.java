// Compile-only stand-in for constraintlayout-core (not on the classpath; 1.1.3 uses the old solver): only the names the decompiled residue in unnamed uses.
package androidx.constraintlayout.core.widgets;

public class ConstraintWidget {
    public ConstraintWidget W; public Object K, L, M, N, O; public int q0, r0; public String k0;
    public void c(androidx.constraintlayout.core.LinearSystem s, boolean b) {}
}
