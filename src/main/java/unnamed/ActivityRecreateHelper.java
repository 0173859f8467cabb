package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Stand-in for androidx.core's ActivityRecreator (package-private there): the hidden ActivityThread
 * members that recreate an activity before API 28. A member that cannot be found is null.
 */
public final class ActivityRecreateHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Field mainThreadField = activityField("mMainThread");
    public static final Field tokenField = activityField("mToken");
    private static final Class<?> activityThread = activityThreadClass();
    public static final Method relaunchMethod = useRelaunchMethod() ? threadMethod("requestRelaunchActivity", IBinder.class,
            List.class, List.class, int.class, boolean.class, Configuration.class, Configuration.class, boolean.class, boolean.class) : null;
    public static final Method stopMethod = threadMethod("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method legacyStopMethod = threadMethod("performStopActivity", IBinder.class, boolean.class);

    /** Only API 26 and 27 need the relaunch request. */
    public static boolean useRelaunchMethod() {
        return Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27;
    }

    private static Class<?> activityThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field activityField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method threadMethod(String name, Class<?>... parameterTypes) {
        try {
            Method method = activityThread.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Watches the activity being recreated. If it pauses after it was destroyed without having
     * started, the old instance is stopped through its token, as the platform skips that stop.
     */
    public static final class RecreateLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public Object currentlyRecreatingToken;
        private Activity activity;
        private final int recreatingHashCode;
        private boolean started;
        private boolean destroyed;
        private boolean stopQueued;

        public RecreateLifecycleCallbacks(Activity activity) {
            this.activity = activity;
            this.recreatingHashCode = activity.hashCode();
        }

        @Override
        public void onActivityStarted(Activity started) {
            if (started == activity) this.started = true;
        }

        @Override
        public void onActivityPaused(Activity paused) {
            if (destroyed && !stopQueued && !started && queueStop(currentlyRecreatingToken, recreatingHashCode, paused)) {
                stopQueued = true;
                currentlyRecreatingToken = null;
            }
        }

        @Override
        public void onActivityDestroyed(Activity gone) {
            if (gone == activity) {
                activity = null;
                destroyed = true;
            }
        }

        // The other lifecycle events do not matter to a recreation.
        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity resumed) {}

        @Override
        public void onActivitySaveInstanceState(Activity saving, Bundle outState) {}

        @Override
        public void onActivityStopped(Activity stopped) {}
    }

    static boolean queueStop(Object token, int hashCode, Activity activity) {
        try {
            if (tokenField.get(activity) != token || activity.hashCode() != hashCode) return false;
            Object thread = mainThreadField.get(activity);
            mainHandler.postAtFrontOfQueue(() -> {
                try {
                    if (stopMethod != null) stopMethod.invoke(thread, token, false, "AppCompat recreation");
                    else legacyStopMethod.invoke(thread, token, false);
                } catch (Throwable t) {
                    // The activity is already gone; there is nothing left to stop.
                }
            });
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
