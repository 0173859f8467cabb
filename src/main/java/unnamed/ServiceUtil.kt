package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

/**
 * Checks if a given service is currently running.
 *
 * @param serviceClass The service class to check for.
 *
 * @return True if the service is running; false otherwise.
 */
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Integer.MAX_VALUE asks for every running service, so the loop sees the whole list.
    for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
        // Matches on the fully qualified class name only, not on the process.
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

/**
 * Starts a service, handling compatibility based on Android API level.
 * If the service is already running, it is stopped first.
 *
 * @param serviceClass The service class to start.
 * @param bundle Data bundle to pass to the service.
 */
fun Context.startServiceCompat(serviceClass: Class<*>, bundle: Bundle) {
    // Stop the service if it's already running
    if (isServiceRunning(serviceClass)) stopServiceCompat(serviceClass)

    // Start the new service with the provided data
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Starting with Android O, a service started this way must call startForeground soon after
        // it starts, or the system stops it.
        startForegroundService(Intent(this, serviceClass).putExtras(bundle))
    } else {
        startService(Intent(this, serviceClass).putExtras(bundle))
    }
}

/**
 * Stops a service if it is running.
 *
 * @param serviceClass The service class to stop.
 */
fun Context.stopServiceCompat(serviceClass: Class<*>) {
    // Stop the service if it's already running
    if (isServiceRunning(serviceClass)) stopService(Intent(this, serviceClass))
}

// The forms the callers use. The two-argument function's JVM name differs from the extension's.
@JvmName("isServiceRunningIn")
fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean = context.isServiceRunning(serviceClass)

object ServiceUtil {
    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean = context.isServiceRunning(serviceClass)

    /** Starts the service with [bundle] as extras, restarting it when it already runs. */
    @JvmStatic
    fun safeStartService(context: Context, serviceClass: Class<*>, bundle: Bundle) =
        context.startServiceCompat(serviceClass, bundle)
}
