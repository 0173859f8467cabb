/*
 * Handles the two outcomes of the piracy check for the starting screen. On allow, it scans the
 * app's native library directory: a forbidden file name ends the app at once, enough accepted
 * files let startup continue, and too few show a dialog that offers to exit or open a store. On
 * doNotAllow, it shows a dialog built from the error type whose only labelled button closes the
 * app.
 */
package unnamed

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError
import com.github.javiersantos.piracychecker.enums.PirateApp
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.util.AppUtil

import java.io.File
import java.util.ArrayList
import java.util.Locale

class PiracyCheckCallback(val activity: StartingActivity) : PiracyCheckerCallback() {
    override fun allow() {
        val activity = this.activity
        val newLibs = ArrayList<String>()
        val libDir = File(activity.applicationInfo.nativeLibraryDir)

        // Scan the bundled native libraries
        if (libDir.exists()) {
            // File.list returns null when the path is not a readable directory, which is why the
            // loop below uses a safe call.
            val files = libDir.list(LibraryFileFilter.INSTANCE)

            files?.forEach { fileName ->
                if (StringOps.matches(fileName, "mt", false)) {
                    AppTerminator.terminate(activity)
                    throw NullPointerException()
                }
                newLibs.add(fileName)
            }
        }

        // With 8 or more accepted files startup proceeds, while 7 or fewer show the mismatch
        // dialog; a missing directory leaves the count at 0.
        if (newLibs.size >= 8) {
            StartingActivity.onVerified(activity)
        } else {
            // The same flag picks the store name, which fills the message placeholder and labels
            // the second button, and it also tells OpenStoreAction which store to open.
            val fromAppGallery = AppUtil.isAppGalleryBuild(activity)
            val acceptedAppName = if (fromAppGallery) "AppGallery" else "Play Store"

            val acceptedAppsString = String.format(
                activity.getString(R.string.message_arch_mismatch),
                acceptedAppName
            )

            val message =
                acceptedAppsString + activity.getString(R.string.report_to_support)

            // The first button exits through CloseAppAction, and the second opens the selected
            // store.
            Dialogs.create(
                activity,
2131755010,
activity.getString(R.string.pirated_app),
message,
activity.getString(R.string.label_exit),
CloseAppAction(activity),
acceptedAppName,
OpenStoreAction(activity, fromAppGallery),
)
.show()
        }
    }

    override fun doNotAllow(error: PiracyCheckerError, app: PirateApp?) {
        // The mapping relies on enum declaration order. Ordinals 2, 3 and 4 each pick their own
        // message resource, and every other ordinal, including 0 and 1, falls back to a shared
        // one. Reordering PiracyCheckerError constants would therefore change which message is
        // shown.
        val stringRes = when (error.ordinal) {
            2 -> 2131951752
            3 -> 2131951749
            4 -> 2131951750
            else -> 2131951751
        }

        // Locale.ROOT keeps the uppercase title the same whatever the device language is.
        val appName = activity.getString(R.string.label_forbidden).uppercase(Locale.ROOT)

        val message = "${activity.getString(stringRes)}\n\n" +
                activity.getString(R.string.report_to_support)

        // The first button has a null label and a no-op action, so only the exit button, which
        // terminates through ActivityExitAction, does anything.
        Dialogs.create(
            activity,
2131755010,
appName,
message,
null,
ExitAction.instance,
activity.getString(R.string.label_exit),
ActivityExitAction(activity)
)
.show()
    }
}
