// Compile-only stand-in for Google datatransport (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class Uploader {
    public Store c;
    public interface Store { Object b0(com.google.android.datatransport.runtime.TransportContext t); }
}
