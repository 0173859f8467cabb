package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The app's default SharedPreferences, where the tunnel settings (udpResolver, dnsForward, ...) live. */
open class AppSettings(context: Context) {
    /**
     * Every instance reads the same default file, so writes made through one are seen through the
     * others.
     */
    @JvmField
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
