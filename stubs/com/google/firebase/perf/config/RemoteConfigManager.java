// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.perf.config;

public class RemoteConfigManager { public static void a(RemoteConfigManager m, Boolean b) {} }
