package unnamed

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.view.View
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.SettingsActivity
import com.welrovio.cloakme.presentation.TetherActivity
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.vpn_status.VpnStatus2
import java.util.regex.Pattern

/**
 * Constructor values are untyped and cast per action: binding, SettingsActivity and Dialog for 0
 * and 1; TetherActivity, service class and Intent otherwise.
 */
class ConfirmClickListener(
    val bindable: Any,
    val activityRef: Any,
    val dialogRef: Any,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val binding = bindable as DialogInputBinding
                val activity = activityRef as SettingsActivity
                val dialog = dialogRef as Dialog
                val inputText = binding.input.textOf()
                // The parts are used only after the regex confirms exactly four dot-separated
                // groups.
                val groups = inputText.split(".")
                // Each group is limited to 1–3 digits but not to a value range, hence the 255
                // check below.
                val pattern = "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$"
                val p = Pattern.compile(pattern)

                if (inputText.isEmpty()) {
                    binding.input.error = activity.getString(
                        R.string.err_please_enter_the_value_for_this_field,
                        activity.getString(R.string.dnstt_dns_resolver_subdomain)
                    )
                    binding.input.requestFocus()
                } else if (!p.matcher(inputText).matches()) {
                    binding.input.error = activity.getString(R.string.err_invalid_ipv4_format)
                    binding.input.requestFocus()
                } else {
                    var validDns = true
                    groups.forEach { part ->
                        if (part.toInt() > 255) validDns = false
                    }
                    if (validDns) {
                        val cleanNewDns = StringBuilder()
                        groups.forEachIndexed { index, s ->
                            cleanNewDns.append(s.toInt())
                            if (index != groups.size - 1) cleanNewDns.append(".")
                        }
                        // The dialog closes only after a valid value is saved; on error it stays
                        // open with focus on the input.
                        activity.dnsResolver = cleanNewDns.toString()
                        activity.defaultPrefs.edit().putString("dnsResolver", activity.dnsResolver).apply()
                        activity.showCurrentValue(activity.viewBinding.tvCurrentDns, activity.dnsResolver)
                        dialog.dismiss()
                    } else {
                        binding.input.error = activity.getString(R.string.err_invalid_port_number)
                        binding.input.requestFocus()
                    }
                }
            }
            1 -> {
                val binding = bindable as DialogInputBinding
                val activity = activityRef as SettingsActivity
                val dialog = dialogRef as Dialog
                val inputText = binding.input.textOf()
                if (inputText.isEmpty()) {
                    binding.input.error = activity.getString(
                        R.string.err_please_enter_the_value_for_this_field,
                        binding.layout.hint
                    )
                    binding.input.requestFocus()
                } else if (inputText.toInt() == 0 || inputText.toInt() > 65535) {
                    binding.input.error = activity.getString(R.string.err_invalid_port_number)
                    binding.input.requestFocus()
                } else {
                    activity.udpResolver = inputText
                    // The preference stores localAddressPrefix followed by the port, while
                    // udpResolver and the shown value hold the port alone.
                    activity.defaultPrefs.edit().putString("udpResolver", activity.localAddressPrefix + activity.udpResolver)
                        .apply()
                    activity.showCurrentValue(activity.viewBinding.tvCurrentUdp, activity.udpResolver)
                    dialog.dismiss()
                }
            }
            else -> {
                val activity = bindable as TetherActivity
                val tetherClass = activityRef as Class<*>
                val tetherIntent = dialogRef as Intent
                // While connected with isCheckedFlag set, tethering is refused and the service is
                // left unchanged.
                if (VpnStatus2.isConnected() && AppUtil.isCheckedFlag) {
                    val msg = activity.getString(R.string.message_tether_unavailable)
                    MessageHelper.showToastWithDefaults(activity, true, msg, 0, 0, 12)
                    return
                } else if (ServiceUtil.isServiceRunning(activity, tetherClass)) {
                    activity.stopService(tetherIntent)
                    activity.viewBinding.statusText.text = activity.resources.getString(R.string.msg_status_disconnected)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(tetherIntent)
                    activity.viewBinding.statusText.text = activity.resources.getString(R.string.msg_status_connected)
                } else {
                    activity.startService(tetherIntent)
                    activity.viewBinding.statusText.text = activity.resources.getString(R.string.msg_status_connected)
                }
                // The toast re-checks whether the service runs rather than trusting the branch
                // taken.
                val msg = if (ServiceUtil.isServiceRunning(activity, tetherClass)) {
                    activity.getString(R.string.msg_service_started)
                } else {
                    activity.getString(R.string.msg_service_stopped)
                }
                MessageHelper.showToastWithDefaults(activity, true, msg, 0, 0, 12)
            }
        }
    }
}
