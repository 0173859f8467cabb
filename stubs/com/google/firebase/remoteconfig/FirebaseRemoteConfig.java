// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    public Cache c; public Cache d; public java.util.concurrent.Executor b;
    // Returns a Play services Task of ConfigContainer; typed by the caller, so this stub needs no Play services.
    public interface Cache { <T> T b(); }
}
