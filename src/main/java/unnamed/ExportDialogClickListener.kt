package unnamed

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import com.welrovio.cloakme.presentation.ExportActivity

class ExportDialogClickListener(private val activity: Activity, private val clickActionFlag: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Flag 0 clears the expiry and unticks its checkbox; any other value asks for storage
        // write permission.
        when (clickActionFlag) {
            0 -> {
                // Assumes the activity is an ExportActivity whenever the flag is 0; other types
                // fail this cast.
                val _this = activity as ExportActivity
                _this.validity = 0L
                _this.cbExpiry.isChecked = false
            }
            else -> {
                // Request code 100 must match the code checked in the permission result handler.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            }
        }
    }
}

/**
 * Backing out of the expiry date picker does what its cancel button does: no expiry, and the box
 * is unticked again.
 */
class DateSetCancelListener(val activity: ExportActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        activity.validity = 0L
        activity.cbExpiry.isChecked = false
    }
}

/** The name the export screen's expiry toggle creates this listener under. */
typealias ExportClickListener = ExportDialogClickListener
