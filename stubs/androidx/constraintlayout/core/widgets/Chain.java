// Compile-only stand-in for constraintlayout-core (not on the classpath; 1.1.3 uses the old solver): only the names the decompiled residue in unnamed uses.
package androidx.constraintlayout.core.widgets;

public class Chain { public static void a(ConstraintWidgetContainer c, androidx.constraintlayout.core.LinearSystem s, java.util.ArrayList<ConstraintWidget> w, int o) {} }
