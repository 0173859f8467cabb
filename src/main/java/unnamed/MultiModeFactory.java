/*
 * Serves several unrelated library callback interfaces from one class, with the int mode fixed at
 * construction choosing the branch each callback takes. Callers hand the library one of the preset
 * constants, and the library calls whichever interface method it needs; the only state is the
 * immutable mode. A mode not listed in a method's switch falls into that method's default branch,
 * so mode 25 in the extractor methods yields a TsExtractor.
 */
package unnamed;

import android.net.Uri;


import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.amr.AmrExtractor;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.util.Consumer;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.List;
import java.util.Map;

public final class MultiModeFactory implements ComponentFactory, Dispatcher, Bundleable.Creator, Consumer, DrmSessionManager.DrmSessionReference, ExtractorsFactory, Id3Decoder.FramePredicate {

    public static final MultiModeFactory mode0 = new MultiModeFactory(0);
    public static final MultiModeFactory mode1 = new MultiModeFactory(1);
    public static final MultiModeFactory mode2 = new MultiModeFactory(2);
    public static final MultiModeFactory mode3 = new MultiModeFactory(3);
    /**
     * These are distinct instances carrying the same modes as mode0 to mode3, so they behave
     * identically but are not the same objects by reference.
     */
    public static final MultiModeFactory mode0Alt = new MultiModeFactory(0);
    public static final MultiModeFactory mode1Alt = new MultiModeFactory(1);
    public static final MultiModeFactory mode2Alt = new MultiModeFactory(2);
    public static final MultiModeFactory mode3Alt = new MultiModeFactory(3);
    public static final MultiModeFactory mode4 = new MultiModeFactory(4);
    public static final MultiModeFactory mode5 = new MultiModeFactory(5);
    public static final MultiModeFactory mode6 = new MultiModeFactory(6);
    public static final MultiModeFactory mode7 = new MultiModeFactory(7);
    public static final MultiModeFactory mode8 = new MultiModeFactory(8);
    public static final MultiModeFactory mode9 = new MultiModeFactory(9);
    public static final MultiModeFactory mode10 = new MultiModeFactory(10);
    public static final MultiModeFactory mode11 = new MultiModeFactory(11);
    public static final MultiModeFactory mode13 = new MultiModeFactory(13);
    public static final MultiModeFactory mode15 = new MultiModeFactory(15);
    public static final MultiModeFactory mode16 = new MultiModeFactory(16);
    public static final MultiModeFactory mode20 = new MultiModeFactory(20);
    public static final MultiModeFactory mode21 = new MultiModeFactory(21);
    public static final MultiModeFactory mode23 = new MultiModeFactory(23);
    public static final MultiModeFactory mode25 = new MultiModeFactory(25);
    public static final MultiModeFactory mode27 = new MultiModeFactory(27);
    public static final MultiModeFactory mode28 = new MultiModeFactory(28);
    public static final MultiModeFactory mode29 = new MultiModeFactory(29);
    public final int mode;

    @Override
    public final void release() {
        int i = ReleaseState.VALUE;
    }

    public MultiModeFactory(int i) {
        this.mode = i;
    }

    /**
     * Modes 0, 1 and 2 delegate to the Abt, Transport and FirebaseInstallations registrars. Every
     * other mode, such as 13 or 29, falls to the RemoteConfig registrar.
     */
    @Override
    public final Object b(ComponentContainer componentContainer) {
        switch (mode) {
            case 0:
                return AbtRegistrar.a(componentContainer);
            case 1:
                return TransportRegistrar.a(componentContainer);
            case 2:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            default:
                return RemoteConfigRegistrar.a(componentContainer);
        }
    }

    /**
     * Each call builds a new array. Modes 22 to 28, except 25, get one matching extractor, mode 21
     * gets an empty array, and every other mode gets a TsExtractor, so modes 25 and 0 both get
     * one.
     */
    public final Extractor[] d() {
        switch (mode) {
            case 22:
                return new Extractor[]{new AmrExtractor()};
            case 23:
                return new Extractor[]{new FlacExtractor()};
            case 24:
                return new Extractor[]{new MatroskaExtractor()};
            case 26:
                return new Extractor[]{new FragmentedMp4Extractor()};
            case 27:
                return new Extractor[]{new Ac3Extractor()};
            case 28:
                return new Extractor[]{new AdtsExtractor()};
            case 21:
                int i2 = AdFormatConstants.VALUE;
                return new Extractor[0];
            default:
                return new Extractor[]{new TsExtractor()};
        }
    }

    /**
     * The URI and response headers play no part; the result is whatever d returns for this mode.
     */
    @Override
    public final Extractor[] e(Uri ignoredUri, Map ignoredResponseHeaders) {
        switch (mode) {
            case 28: {
                int i = AdFormatConstants.VALUE;
                break;
            }
            default: {
                int i = AdFormatConstants.VALUE;
                break;
            }
        }
        return d();
    }

    /**
     * In every mode the argument must be a DrmSessionEventListener.EventDispatcher, whose b is
     * called; any other type throws ClassCastException.
     */
    @Override
    public final void accept(Object obj) {
        ((DrmSessionEventListener.EventDispatcher) obj).b();
    }

    /**
     * Mode 0 answers Boolean.TRUE and the other modes answer null. Void has no instances, so the
     * casts outside mode 4 succeed only for null; mode 4 accepts a List or null.
     */
    @Override
    public Object apply(Object obj) {
        switch (mode) {
            case 0: {
                Void ignored = (Void) obj;
                return Boolean.TRUE;
            }
            case 4: {
                List list = (List) obj;
                return null;
            }
            default: {
                Void ignored = (Void) obj;
                return null;
            }
        }
    }

    /**
     * In mode 7 the result equals state.c: a true c returns at once, and a false c falls through
     * to d && c, which is false. Other modes need both flags, so d=false, c=true gives false there
     * but true in mode 7.
     */
    public final boolean f(androidx.camera.core.impl.n.b state) {
        switch (mode) {
            case 7:
                if (state.c) {
                    return true;
                }
            default:
                return state.d && state.c;
        }
    }

    /**
     * The mode plays no part here. A frame passes when its four ids match either of two fixed
     * sequences, and for majorVersion 2 only the first three ids of each sequence are compared.
     */
    @Override
    public final boolean c(int majorVersion, int id0, int id1, int id2, int id3) {
        return id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2) || id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2);
    }

}
