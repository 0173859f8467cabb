// Compile-only stand-in for Firebase (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.firebase.components;

public interface ComponentContainer {}
