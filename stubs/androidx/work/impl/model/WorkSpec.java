// Compile-only stand-in for androidx.work (not shipped): only the names the decompiled residue in unnamed uses.
package androidx.work.impl.model;

public class WorkSpec {}
