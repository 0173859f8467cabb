// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase;

public class FirebaseCommonRegistrar { public static String a(android.content.Context c) { return ""; } public static String b(String s) { return s; } }
