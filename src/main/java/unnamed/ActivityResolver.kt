/*
 * Returns a lambda that calls finishAndExit on the given activity when invoked.
 */
package unnamed

import com.welrovio.cloakme.presentation.StartingActivity

fun throwExit(activity: StartingActivity) = {
    activity.finishAndExit()
}
