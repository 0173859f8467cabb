/*
 * On each configuration change, calls a on sidecarCompat.e with the activity and
 * sidecarCompat.d(activity), skipping the call when e is null; low-memory callbacks are ignored.
 */
package unnamed

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.res.Configuration
import androidx.window.layout.SidecarCompat

class SidecarConfigListener(
    @JvmField val sidecarCompat: SidecarCompat,
    @JvmField val activity: Activity,
) : ComponentCallbacks {
    override fun onConfigurationChanged(newConfig: Configuration) {
        sidecarCompat.e?.a(activity, sidecarCompat.d(activity))
    }

    override fun onLowMemory() {
        // ignored
    }
}
