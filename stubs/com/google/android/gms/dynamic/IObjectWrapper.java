// Compile-only stand-in for Google Play services basement (not on the classpath): only the names the decompiled residue in unnamed uses.
package com.google.android.gms.dynamic;

public interface IObjectWrapper extends android.os.IInterface {
    abstract class Stub { public static IObjectWrapper asInterface(android.os.IBinder binder) { return null; } }
}
