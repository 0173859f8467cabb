package unnamed

import android.app.Activity
import android.content.Context

// The other names under which the app's files call Context.showToast. useSystem true shows the
// platform toast; type 1 is the plain custom toast, 2 success, 3 warning, 4 error.

/** The form called with the type under the name style. */
fun Context.showToast(useSystem: Boolean, message: CharSequence, style: Int) =
    showToast(useSystem, message.toString(), type = style)

/** Under the names its callers give them, [indefinite] is useSystem and [length] the toast type. */
fun Context.showMessage(indefinite: Boolean, message: String, length: Int = 1) =
    showToast(indefinite, message, type = length)

/** The helpers of Snackbars.kt called through an object of that name. */
object Snackbars {
    /** The compiled default-arguments form, as MessageHelper.showMessage reads it. */
    @JvmStatic
    fun show(context: Context, useSystem: Boolean, message: String, duration: Int, type: Int, defaults: Int) =
        MessageHelper.showMessage(context, useSystem, message, duration, type, defaults)

    @JvmStatic
    fun show(context: Context, useSystem: Boolean, message: String, type: Int = 1) =
        context.showToast(useSystem, message, type = type)

    @JvmStatic
    fun showMessage(context: Context, useSystem: Boolean, message: String) = context.showToast(useSystem, message)

    @JvmStatic
    fun abort(activity: Activity): Nothing = activity.finishAndExit()

    @JvmStatic
    fun exitActivity(activity: Activity): Nothing = activity.finishAndExit()

    @JvmStatic
    fun getFormattedTime(millis: Long): String = formatDuration(millis)
}
