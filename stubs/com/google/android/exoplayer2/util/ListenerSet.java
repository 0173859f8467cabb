// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.util;

public class ListenerSet {
    public interface Event<T> { default void invoke(T listener) {} }
    public interface IterationFinishedEvent<T> { default void invoke(T listener, FlagSet f) {} }
}
