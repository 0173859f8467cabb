// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.encoders.proto;

public class ProtobufEncoder { public void encode(Object o, java.io.OutputStream s) throws java.io.IOException {} }
