// Compile-only stand-in for androidx.appcompat.app.h$c, an obfuscated name of appcompat that the real jar does not have: only what the decompiled residue in unnamed uses.
package androidx.appcompat.app;

public class h$c { public h this$0; }
