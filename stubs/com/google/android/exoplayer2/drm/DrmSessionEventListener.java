// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.drm;

public interface DrmSessionEventListener { class EventDispatcher { public void b() {} public void c() {} public void d() {} } }
