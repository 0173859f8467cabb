/*
 * Implements several single-method callback interfaces in one class, with each instance's
 * behaviour fixed by the integer variant passed to the constructor. The static constants are the
 * preset instances. Every interface method switches on variant, and an unmatched value falls to
 * that method's default branch. A constant built for one interface therefore runs the default
 * behaviour when called through another. apply covers a list test, a constant false and protobuf
 * encoding. d builds Firebase platform-info strings from a Context, e and g build one-element
 * extractor arrays, and accept, b, invoke and logPdnsdMessage ignore or barely use variant.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.util.Log;

import com.google.android.datatransport.Transformer;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SwitchingCallbacks implements Dispatcher, ListenerSet.IterationFinishedEvent, Bundleable.Creator, Consumer, ExtractorsFactory, ChunkExtractor.Factory, HlsExtractorFactory, LibraryVersionComponent.VersionExtractor, Transformer, ProcessOutputReader.LineListener {

    /**
     * No constant uses variants 2, 5, 6, 14 or 17, although accept tests for 5.
     */
    public static final SwitchingCallbacks CONTAINS_TRUE_FILTER = new SwitchingCallbacks(0);
    public static final SwitchingCallbacks ALWAYS_FALSE = new SwitchingCallbacks(1);

    public static final SwitchingCallbacks PROTO_ENCODER_A = new SwitchingCallbacks(3);
    public static final SwitchingCallbacks PROTO_ENCODER_B = new SwitchingCallbacks(4);

    public static final SwitchingCallbacks FLV_FACTORY = new SwitchingCallbacks(7);
    public static final SwitchingCallbacks MP3_FACTORY = new SwitchingCallbacks(8);
    public static final SwitchingCallbacks MP4_FACTORY = new SwitchingCallbacks(9);
    public static final SwitchingCallbacks OGG_FACTORY = new SwitchingCallbacks(10);
    public static final SwitchingCallbacks AC4_FACTORY = new SwitchingCallbacks(11);
    public static final SwitchingCallbacks PS_FACTORY = new SwitchingCallbacks(12);
    public static final SwitchingCallbacks WAV_FACTORY = new SwitchingCallbacks(13);
    public static final SwitchingCallbacks FACTORY_15 = new SwitchingCallbacks(15);
    public static final SwitchingCallbacks FACTORY_16 = new SwitchingCallbacks(16);
    public static final SwitchingCallbacks FACTORY_18 = new SwitchingCallbacks(18);

    public static final SwitchingCallbacks FIREBASE_NAME_FILTER = new SwitchingCallbacks(19);

    public static final SwitchingCallbacks FACTORY_20 = new SwitchingCallbacks(20);
    public static final SwitchingCallbacks FACTORY_21 = new SwitchingCallbacks(21);
    public static final SwitchingCallbacks FACTORY_22 = new SwitchingCallbacks(22);

    public final int variant;

    public SwitchingCallbacks(int v) {
        this.variant = v;
    }

    @Override
    public final Object apply(Object obj) {
        // Variant 0 is true only when the list holds an element equal to Boolean.TRUE, and variant
        // 1 always yields FALSE. Every other variant, including 3 and 4, casts obj to
        // MessagingClientEventExtension, so other argument types throw ClassCastException.
        return switch (this.variant) {
            case 0 -> {
                List lst = (List) obj;
                yield lst.contains(Boolean.TRUE);
            }
            case 1 -> {
                TotalCaptureResult result = (TotalCaptureResult) obj;
                int f = ChangeTracker.instance.state;
                yield Boolean.FALSE;
            }
            default -> {
                MessagingClientEventExtension ext = (MessagingClientEventExtension) obj;
                Objects.requireNonNull(ext);
                ProtobufEncoder enc = ProtoEncoderDoNotUse.a;
                Objects.requireNonNull(enc);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // An IOException is swallowed, so the result is whatever bytes had been written
                // before the failure, possibly an empty array.
                try {
                    enc.encode(ext, baos);
                } catch (IOException ex) {
                }
                yield baos.toByteArray();
            }
        };
    }

    @Override
    public final String d(Object obj) {
        // Variant 19 delegates to FirebaseCommonRegistrar.a. Every other variant looks up the
        // app's installer package, maps a null installer to an empty string, and passes any other
        // value to FirebaseCommonRegistrar.b.
        return switch (this.variant) {
            case 19 -> FirebaseCommonRegistrar.a((Context) obj);
            default -> {
                Context ctx = (Context) obj;
                String pkg = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
                yield pkg != null ? FirebaseCommonRegistrar.b(pkg) : "";
            }
        };
    }

    @Override
    public final Extractor[] e(Uri uri, Map map) {
        switch (this.variant) {
            case 12 -> {
                int fmt = AdFormatConstants.FORMAT;
            }
            default -> {
                int fmt = AdFormatConstants.FORMAT;
            }
        }
        return g();
    }

    public final Extractor[] g() {
        // Variants 7 to 12 map to the FLV, MP3, MP4, Ogg, AC-4 and PS extractors. Any other
        // variant, including 13 and the FACTORY_ constants, yields a WavExtractor. Each call
        // builds a fresh array and extractor.
        return switch (this.variant) {
            case 7 -> new Extractor[]{new FlvExtractor()};
            case 8 -> new Extractor[]{new Mp3Extractor()};
            case 9 -> new Extractor[]{new Mp4Extractor()};
            case 10 -> new Extractor[]{new OggExtractor()};
            case 11 -> new Extractor[]{new Ac4Extractor()};
            case 12 -> new Extractor[]{new PsExtractor()};
            default -> new Extractor[]{new WavExtractor()};
        };
    }

    @Override
    public final void logPdnsdMessage(String str) {
        int v = com.welrovio.openssh.tunnel.vpn.TunnelState.status;
        Log.d("PdnsdThread", "Pdnsd: " + str);
    }

    @Override
    public final void accept(Object obj) {
        // Variant 5 calls c() on the DRM event dispatcher and every other variant calls d(); an
        // argument of any other type throws ClassCastException.
        switch (this.variant) {
            case 5 -> {
                DrmSessionEventListener.EventDispatcher disp = (DrmSessionEventListener.EventDispatcher) obj;
                disp.c();
            }
            default -> {
                DrmSessionEventListener.EventDispatcher disp = (DrmSessionEventListener.EventDispatcher) obj;
                disp.d();
            }
        }
    }

    @Override
    public final HlsMediaChunkExtractor b(Uri uri, Format format, List list, TimestampAdjuster timestampAdjuster, Map map, ExtractorInput extractorInput) {
        return MediaParserHlsMediaChunkExtractor.g(format, list, timestampAdjuster, extractorInput);
    }

    @Override
    public final void invoke(Object obj, FlagSet flags) {
        AnalyticsListener listener = (AnalyticsListener) obj;
    }
}
