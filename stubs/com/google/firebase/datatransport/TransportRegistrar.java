// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.datatransport;

public class TransportRegistrar { public static Object a(com.google.firebase.components.ComponentContainer c) { return null; } }
