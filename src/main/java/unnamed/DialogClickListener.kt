package unnamed

import android.app.Dialog
import android.view.View
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.activity.DefaultErrorActivity
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.welrovio.common.presentation.CrashActivity

/** [type] selects the action: 0 and anything above 1 act on a crash screen, 1 runs a callback and closes a dialog. */
class DialogClickListener(val first: Any, val second: Any, val type: Int) :
    View.OnClickListener {

    /**
     * The crash-screen casts throw ClassCastException if first and second do not match the
     * selected type.
     */
    override fun onClick(v: View) = when (type) {
        0 -> CustomActivityOnCrash.closeApplication(first as DefaultErrorActivity, second as CaocConfig)
        // The callback runs before the dialog closes, so it still sees the dialog showing.
        1 -> {
            (first as Callback).invoke()
            (second as Dialog).dismiss()
        }
        else -> CustomActivityOnCrash.closeApplication(first as CrashActivity, second as CaocConfig)
    }
}
