/*
 * No-argument callback that removes the server at index from the activity's list, saves the list,
 * then shows a removal message.
 */
package unnamed

import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.CustomActivity
import kotlin.jvm.internal.Lambda

class RemoveServerAction(
    @JvmField val activity: CustomActivity,
    @JvmField val index: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        activity.servers.removeAt(index)
        // Saving after the removal stores the list without that entry.
        activity.saveServers()
        MessageHelper.showMessage(activity, true, activity.getString(R.string.message_removed))
    }
}
