/*
 * Handles one checked-change event according to type. Type 0 toggles the tweak dialog's proxy
 * fields, 1 sets or clears an export's expiry through a date picker, 2 stores the vibrate
 * preference, and any other value refreshes the home fragment's options. Two further listeners
 * save the DNS and UDP forwarding flags and enable their change links to match.
 */
package unnamed

import android.app.DatePickerDialog
import android.view.View
import android.widget.CompoundButton
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ExportActivity
import com.welrovio.cloakme.presentation.SettingsActivity
import com.welrovio.cloakme.presentation.home.HomeFragment
import java.util.Calendar

class ToggleCheckListener(
    val target: Any,
    val type: Int
) : CompoundButton.OnCheckedChangeListener {
override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
    // Each branch casts target to the class its type expects, so a mismatched pair throws
    // ClassCastException.
    when (type) {
        TYPE_TWEAKS -> {
            val binding = target as TweakDialogBinding
            // A checked toggle ("no proxy") disables the proxy host and port fields; unchecking
            // enables them again.
            binding.tilTweakProxy.isEnabled = !isChecked
            binding.tilTweakProxyPort.isEnabled = !isChecked
        }
        TYPE_VPN_TIME -> {
            val activity = target as ExportActivity
            if (isChecked) {
                val c = Calendar.getInstance()
                val startTime = c.timeInMillis
                // The picker opens on the date one day ahead: 24 × 60 × 60 × 1000 = 86,400,000 ms
                // are added to now, and validity holds that instant before any date is chosen.
                c.timeInMillis = startTime + 24L * 60 * 60 * 1000

                val yr = c.get(Calendar.YEAR)
                val mth = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DAY_OF_MONTH)
                activity.validity = c.timeInMillis

                val d = DatePickerDialog(activity, ExpiryDateSetListener(activity), yr, mth, day)
                d.setButton(
                    DatePickerDialog.BUTTON_POSITIVE,
                    activity.getString(R.string.set_time),
                    ExpiryDateListener(d, activity, startTime)
                )
                d.setButton(
                    DatePickerDialog.BUTTON_NEGATIVE,
                    activity.getString(android.R.string.cancel),
                    ExportClickListener(activity, 0) //when clicking cancel
                )
                d.setOnCancelListener(DateSetCancelListener(activity)) //when pressing back button
                d.show()
            } else {
                // Unchecking removes the expiry: validity becomes 0 and the label is hidden and
                // emptied.
                activity.validity = 0
                activity.tvExpiry.visibility = View.INVISIBLE
                activity.tvExpiry.text = ""
            }
        }
        TYPE_VIBRATE -> {
            (target as SettingsActivity).prefs.edit()
                .putBoolean("vibrate", isChecked).apply()
        }
        else -> {
            val fragment = target as HomeFragment
            // populateOptions receives the new state; the creator message is hidden on uncheck and
            // not shown again on check.
            fragment.populateOptions(isChecked)
            if (!isChecked) {
                fragment.viewBinding.tvCreatorMessage.hide()
            }
        }
    }
}

/**
 * Only these three codes are named; every other value selects the home fragment branch.
 */
private companion object {
    private const val TYPE_TWEAKS = 0
    private const val TYPE_VPN_TIME = 1
    private const val TYPE_VIBRATE = 2
}
}

/** Settings: stores whether DNS is forwarded; the resolver can be changed only while it is. */
class DnsToggleListener(val changeLink: View, val activity: SettingsActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // dnsForward is saved with apply(), which writes asynchronously, and the change link
        // follows the same state.
        activity.prefs.edit().putBoolean("dnsForward", isChecked).apply()
        changeLink.isEnabled = isChecked
    }
}

/**
 * Settings: stores whether UDP is forwarded (kind 0, the only one); its port can be changed only
 * while it is.
 */
class UdpToggleListener(val changeLink: View, val activity: SettingsActivity, val kind: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        activity.prefs.edit().putBoolean("udpForward", isChecked).apply()
        changeLink.isEnabled = isChecked
    }
}
