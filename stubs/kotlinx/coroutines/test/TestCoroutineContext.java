// Compile-only stand-in for kotlinx-coroutines-test's old TestCoroutineContext (not shipped): only what the decompiled residue in unnamed uses.
package kotlinx.coroutines.test;

public class TestCoroutineContext { public java.util.List<Throwable> b; }
