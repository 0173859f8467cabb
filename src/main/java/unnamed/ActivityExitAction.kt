package unnamed

import com.welrovio.cloakme.presentation.StartingActivity
import kotlin.jvm.internal.Lambda

class ActivityExitAction(val activity: StartingActivity) : Lambda<Any>(0), Callback {
    override fun invoke(): Any {
        // The process is ended here. The throw only ends the method and is never meant to return a
        // value.
        AppTerminator.terminate(activity)
        throw NullPointerException()
    }
}

/** Exit on the piracy dialog and Cancel on the update dialog: the app can't go on, so it ends. */
typealias CloseAppAction = ActivityExitAction
