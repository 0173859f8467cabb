// Compile-only stand-in for androidx.appcompat.app.h, an obfuscated name of appcompat that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.appcompat.app;

public class h { public android.view.View d; }
