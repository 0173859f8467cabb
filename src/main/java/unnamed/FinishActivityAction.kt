package unnamed

import android.app.Activity

/**
 * Used as a plain callback so the scan screen can be closed from elsewhere.
 */
class FinishActivityAction(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
