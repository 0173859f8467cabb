// Compile-only stand-in for androidx.room (not shipped): only the names the decompiled residue in unnamed uses.
package androidx.room;

public class RoomDatabase { public void c() {} public void g() {} public void j() {} }
