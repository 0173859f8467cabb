// Compile-only stand-in for androidx.window (not on the classpath): only the names the decompiled residue in unnamed uses.
package androidx.window.embedding;

public class EmbeddingAdapter { public java.util.List<Object> translate(java.util.List<androidx.window.extensions.embedding.SplitInfo> l) { return null; } }
