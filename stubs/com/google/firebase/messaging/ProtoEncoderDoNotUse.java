// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.messaging;

public class ProtoEncoderDoNotUse { public static com.google.firebase.encoders.proto.ProtobufEncoder a; }
