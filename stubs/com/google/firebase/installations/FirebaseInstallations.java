// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.installations;

public class FirebaseInstallations { public Object b(boolean force) { return null; } }
