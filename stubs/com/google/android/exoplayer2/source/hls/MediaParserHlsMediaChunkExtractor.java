// Compile-only stand-in for ExoPlayer 2 (not shipped): only the names the decompiled residue in unnamed uses.
package com.google.android.exoplayer2.source.hls;

public class MediaParserHlsMediaChunkExtractor implements HlsMediaChunkExtractor {
    public static HlsMediaChunkExtractor g(com.google.android.exoplayer2.Format f, java.util.List l,
            com.google.android.exoplayer2.util.TimestampAdjuster t, com.google.android.exoplayer2.extractor.ExtractorInput i) { return null; }
}
