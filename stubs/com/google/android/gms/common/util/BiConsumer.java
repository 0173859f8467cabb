// Compile-only stand-in for Google Play services basement (not on the classpath): only the names the decompiled residue in unnamed uses.
package com.google.android.gms.common.util;

public interface BiConsumer<T, U> { void accept(T t, U u); }
