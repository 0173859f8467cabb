package unnamed

import android.app.Activity
import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The app's toast calls as the decompiled code makes them; each one shows through Context.showToast. */
object MessageHelper {
    /**
     * showToast in its compiled default-arguments form: bit 4 of [defaults] means duration was left
     * out (LENGTH_SHORT), bit 8 that type was (plain toast).
     */
    @JvmStatic
    fun showMessage(context: Context, useSystem: Boolean, message: String, duration: Int, type: Int, defaults: Int) {
        // Only bits 4 and 8 are read. For example, defaults 12 gives LENGTH_SHORT and the plain
        // toast, whatever duration and type hold.
        context.showToast(
            useSystem,
            message,
            if (defaults and 4 != 0) Toast.LENGTH_SHORT else duration,
            if (defaults and 8 != 0) 1 else type
        )
    }

    /** The toast of [type] (1 plain, 2 success, 3 warning, 4 error). */
    @JvmStatic
    fun showMessage(context: Context, useSystem: Boolean, message: String, type: Int = 1) =
        context.showToast(useSystem, message, type = type)

    /**
     * Short duration and the plain type.
     */
    @JvmStatic
    fun showToast(context: Context, useSystem: Boolean, message: String) = context.showToast(useSystem, message)

    /** The rooted-device stop: the screen closes and the process exits. */
    @JvmStatic
    fun showWarning(activity: Activity): Nothing = activity.finishAndExit()

    /**
     * Declared Nothing: it never returns to the caller.
     */
    @JvmStatic
    fun finishAndExit(activity: Activity): Nothing = activity.finishAndExit()

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean = context.isNetworkConnected()

    /** Starts [block] in [scope] (the server list's row pings). */
    @JvmStatic
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
