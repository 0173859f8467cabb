// Compile-only stand-in for constraintlayout-core (not on the classpath; 1.1.3 uses the old solver): only the names the decompiled residue in unnamed uses.
package androidx.constraintlayout.core.widgets;

public class ConstraintWidgetContainer extends ConstraintWidget { public int B0, C0; }
