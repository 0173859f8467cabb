/*
 * Static helpers: a string-length offset, reading an IObjectWrapper binder from a Parcel, typed
 * lookups on a CameraX options object with fixed arguments and defaults, and mappings from integer
 * state codes 1 to 5 to their names.
 */
package unnamed;

import android.os.Parcel;
import android.util.Range;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.SessionConfig;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class MiscUtils {
    /**
     * String.valueOf turns null into "null", so offset 10 with null gives 14, and with "abc" gives
     * 13.
     */
    public static int offsetByLength(String text, int offset) {
        return offset + String.valueOf(text).length();
    }

    public static IObjectWrapper readWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled here, so the caller must not read from or reuse it after this
        // call.
        parcel.recycle();
        return wrapper;
    }

    /**
     * Each getter below passes a static field of o and a default value to opts.e; the int and
     * boolean getters unbox the result, with 0 and FALSE as their defaults.
     */
    public static CameraSelector getCameraSelector(androidx.camera.core.impl.o opts) {
        return opts.e(androidx.camera.core.impl.o.v, null);
    }

    public static CaptureConfig getCaptureConfig(androidx.camera.core.impl.o opts) {
        return opts.e(androidx.camera.core.impl.o.r, null);
    }

    public static SessionConfig getSessionConfig(androidx.camera.core.impl.o opts) {
        return opts.e(androidx.camera.core.impl.o.q, null);
    }

    public static int getIntOption(androidx.camera.core.impl.o opts) {
        return (Integer) opts.e(androidx.camera.core.impl.o.u, 0);
    }

    public static Range getRangeOption(androidx.camera.core.impl.o opts) {
        return opts.e(androidx.camera.core.impl.o.w, null);
    }

    public static boolean getBooleanOption(androidx.camera.core.impl.o opts) {
        return (Boolean) opts.e(androidx.camera.core.impl.o.x, Boolean.FALSE);
    }

    public static String rvStateToString(int state) {
        switch(state) {
            case 3:
                return "RV_STATE_NOT_LOADED";

            case 4:
                return "RV_STATE_LOADING_SMASHES";

            case 2:
                return "RV_STATE_AUCTION_IN_PROGRESS";

            case 1:
                return "RV_STATE_INITIATING";

            case 5:
                return "RV_STATE_READY_TO_SHOW";

            default:
                // throw null raises a NullPointerException, so codes outside 1 to 5 fail rather
                // than map to a name.
                throw null;
        }
    }

    public static String loadStateToString(int state) {
        switch(state) {
            case 1:
                return "NOT_INITIATED";

            case 2:
                return "READY_TO_LOAD";

            case 3:
                return "FIRST_LOAD_IN_PROGRESS";

            case 4:
                return "LOAD_IN_PROGRESS";

            case 5:
                return "RELOAD_IN_PROGRESS";

            default:
                throw null;
        }
    }

    public static String rvStateToStringNullable(int state) {
        switch(state) {
            case 1:
                return "RV_STATE_INITIATING";

            case 2:
                return "RV_STATE_AUCTION_IN_PROGRESS";

            case 3:
                return "RV_STATE_NOT_LOADED";

            case 4:
                return "RV_STATE_LOADING_SMASHES";

            case 5:
                return "RV_STATE_READY_TO_SHOW";

            default:
                // Unlike rvStateToString, an unknown code yields the four-letter string "null"
                // rather than an exception.
                return "null";
        }
    }
}
