/*
 * Click handlers for the settings, QR and tether screens, each picking its work from an integer
 * code and casting its untyped fields to the types that code expects. showResolverDialog builds
 * the settings input dialog and wires its confirm button to ConfirmClickListener. That listener
 * validates the text, stores it on the activity and in prefs, refreshes the shown value and
 * dismisses the dialog. ScreenClickHandler and ClickAction open that dialog or act on the QR
 * screen's link and bitmap, and ConfirmClickListener's remaining code toggles the tether service.
 * A code paired with the wrong field types fails with a ClassCastException at the cast.
 */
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
import android.text.InputType
import com.welrovio.cloakme.presentation.ShowQRActivity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import java.io.IOException

/**
 * The three fields mean different things per action: for 0 and 1 they are the dialog binding, the
 * SettingsActivity and the Dialog; for any other value they are the TetherActivity, the service
 * class and the Intent that starts it.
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
                val inputText = binding.etInput.textString()
                // The split is taken before validation but only used once the pattern has matched,
                // so by then there are exactly four numeric groups.
                val groups = inputText.split(".")
                // Each octet is limited to one to three digits, so toInt below cannot overflow;
                // the 0..255 range is checked separately.
                val pattern = "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$"
                val ipv4Pattern = Pattern.compile(pattern)

                if (inputText.isEmpty()) {
                    binding.etInput.error = activity.getString(
                        R.string.err_please_enter_the_value_for_this_field,
                        activity.getString(R.string.dnstt_dns_resolver_subdomain)
                    )
                    binding.etInput.requestFocus()
                } else if (!ipv4Pattern.matcher(inputText).matches()) {
                    binding.etInput.error = activity.getString(R.string.err_invalid_ipv4_format)
                    binding.etInput.requestFocus()
                } else {
                    var validDns = true
                    groups.forEach { part ->
                        if (part.toInt() > 255) validDns = false
                    }
                    if (validDns) {
                        val cleanNewDns = StringBuilder()
                        groups.forEachIndexed { index, group ->
                            cleanNewDns.append(group.toInt())
                            if (index != groups.size - 1) cleanNewDns.append(".")
                        }
                        activity.dnsResolver = cleanNewDns.toString()
                        // The normalised text is kept on the activity and persisted under
                        // "dnsResolver"; apply writes it asynchronously.
                        activity.prefs.edit().putString("dnsResolver", activity.dnsResolver).apply()
                        activity.showCurrentValue(activity.viewBinding.tvCurrentDns, activity.dnsResolver)
                        dialog.dismiss()
                    } else {
                        binding.etInput.error = activity.getString(R.string.err_invalid_port_number)
                        binding.etInput.requestFocus()
                    }
                }
            }
            1 -> {
                val binding = bindable as DialogInputBinding
                val activity = activityRef as SettingsActivity
                val dialog = dialogRef as Dialog
                val inputText = binding.etInput.textString()
                if (inputText.isEmpty()) {
                    binding.etInput.error = activity.getString(
                        R.string.err_please_enter_the_value_for_this_field,
                        binding.tilInput.hint
                    )
                    binding.etInput.requestFocus()
                } else if ((inputText.toIntOrNull() ?: 0).let { it == 0 || it > 65535 }) {
                    binding.etInput.error = activity.getString(R.string.err_invalid_port_number)
                    binding.etInput.requestFocus()
                } else {
                    // The activity keeps the bare port, while the stored pref gets
                    // localAddressPrefix in front of it.
                    activity.udpResolver = inputText
                    activity.prefs.edit().putString("udpResolver", activity.localAddressPrefix + activity.udpResolver)
                        .apply()
                    activity.showCurrentValue(activity.viewBinding.tvCurrentUdp, activity.udpResolver)
                    dialog.dismiss()
                }
            }
            else -> {
                // Any action other than 0 or 1 toggles the tether service.
                val activity = bindable as TetherActivity
                val tetherClass = activityRef as Class<*>
                val tetherIntent = dialogRef as Intent
                // While connected with isGamingServer set, tethering is refused and the service is
                // left unchanged.
                if (VpnStatus2.isConnected() && AppUtil.isGamingServer) {
                    val msg = activity.getString(R.string.message_tether_unavailable)
                    MessageHelper.showMessage(activity, true, msg, 0, 0, 12)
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
                // The message re-queries ServiceUtil rather than reusing the branch taken, so it
                // reports the state the service is in at this moment.
                val msg = if (ServiceUtil.isServiceRunning(activity, tetherClass)) {
                    activity.getString(R.string.msg_service_started)
                } else {
                    activity.getString(R.string.msg_service_stopped)
                }
                MessageHelper.showMessage(activity, true, msg, 0, 0, 12)
            }
        }
    }
}

/**
 * The click handler of Settings and the QR screen (Home's kinds 0 and 1 are HomeClickListener's):
 * kind 2 asks Settings for the DNS resolver (ConfirmClickListener action 0 checks and stores it),
 * 3 copies the QR screen's config link.
 */
class ScreenClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            2 -> {
                val activity = target as SettingsActivity
                // Opens the text dialog filled with the current DNS resolver; action 0 routes
                // confirm to the IPv4 check.
                showResolverDialog(
                    activity, R.string.title_change_dns, R.string.dnstt_dns_resolver_subdomain,
                    InputType.TYPE_CLASS_TEXT, activity.dnsResolver, 0
                )
            }
            else -> {
                val activity = target as ShowQRActivity
                // When qrText is null, nothing is copied.
                activity.qrText?.let { copyToClipboard(activity, it) }
            }
        }
    }
}

/**
 * Shows Settings' input dialog for a resolver, filled with its current value; ConfirmClickListener
 * with [action] (0 the DNS resolver, 1 the UDP port) checks and stores what is entered.
 */
internal fun showResolverDialog(
    activity: SettingsActivity, title: Int, hint: Int, inputType: Int, value: String, action: Int
): DialogInputBinding {
    val binding = DialogInputBinding.inflate(activity.layoutInflater)
    val dialog = activity.createDialog(binding.root, false)
    binding.tvTitle.text = activity.getString(title)
    binding.tilInput.hint = activity.getString(hint)
    binding.etInput.inputType = inputType
    binding.etInput.setText(value)
    // Cancel goes to DismissClickListener; confirm goes to ConfirmClickListener, which dismisses
    // the dialog only after the input passes its checks.
    binding.btnCancel.setOnClickListener(DismissClickListener(dialog, 0))
    binding.btnConfirm.setOnClickListener(ConfirmClickListener(binding, activity, dialog, action))
    dialog.show()
    // The binding is returned so callers can adjust the input further, as ClickAction does with a
    // length filter.
    return binding
}

/**
 * Click listener of two screens, chosen by [kind]: 3 asks Settings for the UDP resolver's port
 * (ConfirmClickListener action 1 checks and stores it), 4 saves the QR screen's card to the
 * pictures.
 */
class ClickAction(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> {
                val activity = target as SettingsActivity
                // The five-character limit fits the largest port, 65535; the range itself is still
                // checked on confirm.
                showResolverDialog(
                    activity, R.string.title_change_udp, R.string.hint_udp_port, InputType.TYPE_CLASS_NUMBER,
                    activity.udpResolver, 1
                ).etInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
            }
            else -> {
                val activity = target as ShowQRActivity
                // Without a bitmap, the tap does nothing.
                val bitmap = activity.qrBitmap ?: return
                // The card is stored once; a second tap only confirms it.
                if (!activity.qrSaved) {
                    try {
                        saveImage(activity, bitmap)
                        // qrSaved is set only after saveImage returns, so a failed write leaves it
                        // false and the next tap tries again.
                        activity.qrSaved = true
                    } catch (e: IOException) {
                        e.printStackTrace()
                        activity.showToast(false, activity.getString(R.string.unable_to_save_on_storage), type = 4)
                        return
                    }
                }
                activity.showToast(false, activity.getString(R.string.message_saved), type = 2)
            }
        }
    }

    /** Writes the bitmap as a PNG into the shared pictures, in a folder named after the app. */
    private fun saveImage(activity: ShowQRActivity, bitmap: Bitmap) {
        val values = ContentValues().apply {
            // The millisecond timestamp gives each save its own file name.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "cme_${System.currentTimeMillis()}.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            // RELATIVE_PATH exists only from API 29, so earlier versions insert the image without
            // a folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Spaces are removed from the app name, so "My App" becomes the folder "MyApp".
                val folder = activity.getString(R.string.app_name).replace(" ", "")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$folder")
            }
        }
        val resolver = activity.contentResolver
        // A null uri or stream is turned into an IOException, so ClickAction's catch treats both
        // like a write error.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("Record failed")
        val out = resolver.openOutputStream(uri) ?: throw IOException("Writing failed")
        // use closes the stream even if compress throws; the quality value 100 has no effect for
        // lossless PNG.
        out.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
