/*
 * No-argument action that removes the option at position from the activity's list, saves the
 * options, then shows a removal message.
 */
package unnamed

import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.CustomActivity
import kotlin.jvm.internal.Lambda

internal class RemoveOptionAction(private val activity: CustomActivity, private val position: Int)
        : Function0<Unit>, Lambda<Unit>(0) {

    override fun invoke() {
        activity.options.removeAt(position)
        activity.saveOptions()
        MessageHelper.showMessage(activity, true, activity.getString(R.string.message_removed))
    }

}
