package unnamed

import android.app.Activity
import android.util.Base64
import com.welrovio.cloakme.R

import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.vpn_status.VpnStatus2
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer

/**
 * The mode must fit the callback the instance is registered for; for example, mode 3 used as an
 * observer falls to the config-text branch and casts the value to String.
 */
class ShareFileHandler(
    @JvmField val fragment: HomeFragment,
    @JvmField val mode : Int
) : Observer<Any?>, ActivityResultCallback<Any?> {
    override fun onChanged(result: Any?) {
        when (mode) {
            0 -> {
                // Mode 0 expects a Pair, and any other value fails the cast.
                val hostPort = result as Pair<*, *>
                fragment.viewBinding.hostText.setText(hostPort.host as CharSequence?)
                fragment.viewBinding.portText.setText(hostPort.port as CharSequence?)
            }
            1 -> {
                // Mode 1 expects a non-null Boolean.
                val connected = result as Boolean

                if (connected)
                    fragment.startCountdown()
                else
                    fragment.cancelCountdown()
            }
            else -> {
                val configText = result as String

                // Incoming config is ignored while the VPN is connected, so the field of a running
                // connection is not replaced.
                if (!VpnStatus2.isConnected()) {
                    fragment.viewBinding.configInput.setError(null)
                    fragment.viewBinding.configInput.setText(configText)

                    // The dialog appears only when the custom switch is off; the import is on the
                    // negative button and close is on the positive one.
                    if (!fragment.swCustom.isChecked) {
                        createMessageDialog(
                            context = fragment.requireContext(),
                            title = fragment.getString(R.string.auto_import_title),
                            message = configText,
                            negativeText = fragment.getString(R.string.btn_import),
                            onNegative = ImportConfigAction(fragment, configText),
                            positiveText = fragment.getString(R.string.label_close),
                            onPositive = NoOpAction,
                        ).show()
                    }
                }
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        when (mode) {
            // OK thanks the user and connects, CANCELED explains that permission is needed and
            // runs PrepareVpnAction on OK, and any other result code does nothing.
            3 -> {
                val activityResult = result as ActivityResult

                if (activityResult.resultCode == Activity.RESULT_OK) {
                    MessageHelper.showMessage(fragment.requireContext(), true, fragment.getString(R.string.toast_thank_you))
                    fragment.connect()
                }

                if (activityResult.resultCode == Activity.RESULT_CANCELED) {
                    createMessageDialog(
                        context = fragment.requireContext(),
                        iconRes = R.mipmap.ic_launcher,
                        title = fragment.getString(R.string.title_important).uppercase(),
                        message = fragment.getString(R.string.message_vpn_permission_required),
                        onNegative = NoOpAction,
                        positiveText = fragment.getString(R.string.label_ok),
                        onPositive = PrepareVpnAction(fragment)
                    ).show()
                }
            }
            4 -> {
                // Mode 4 expects a Boolean grant; a refusal shows a denial message and then a
                // dialog whose OK runs DeniedPermissionAction.
                val granted = result as Boolean

                if (granted) {
                    MessageHelper.showMessage(fragment.requireContext(), true, fragment.getString(R.string.toast_thank_you))
                    fragment.openFilePicker()
                } else {
                    MessageHelper.showMessage(fragment.requireContext(), true, fragment.getString(R.string.message_permission_denied))
                    createMessageDialog(
                        context = fragment.requireContext(),
                        iconRes = R.mipmap.ic_launcher,
                        title = fragment.getString(R.string.title_important),
                        message = fragment.getString(R.string.message_storage_permission_required),
                        onNegative = NoOpAction,
                        positiveText = fragment.getString(R.string.label_ok),
                        onPositive = DeniedPermissionAction(fragment)
                    ).show()
                }
            }
            else -> {
                // A non-OK result or a missing intent ends silently, while bad content gets an
                // error message.
                val activityResult = result as ActivityResult

                if (activityResult.resultCode != Activity.RESULT_OK)
                    return

                if (activityResult.data == null)
                    return

                // The file content arrives in the "data" string extra of the returned intent.
                val data = activityResult.data?.getStringExtra("data")

                if (data == null || data.isEmpty() || !data.startsWith("cme://")) {
                    MessageHelper.showMessage(
                        context = fragment.requireContext(),
                        useSystem = false,
                        message = fragment.getString(R.string.message_invalid_file_content),
                        type = 4
                    )
                    return
                }

                // The payload after the cme:// scheme is Base64-encoded text; one that is not gives
                // no text, which decrypts to nothing below
                val text = runCatching { String(
                    Base64.decode(data.replacePrefix("cme://", ""), Base64.DEFAULT),
                    Charsets.UTF_8
                ) }.getOrDefault("")

                // The locked-feature warning is only shown and does not stop the import.
                if (fragment.lockedFeature)
                    MessageHelper.showWarning(fragment.requireActivity())

                val config = AppUtil.decryptString(text)

                // Empty text from a failed decode also yields an empty config here, and it gets
                // the same message as an unprefixed payload.
                if (config.isEmpty()) {
                    MessageHelper.showMessage(fragment.requireContext(), useSystem = false, fragment.getString(R.string.message_invalid_file_content), type = 4)
                    return
                }

                fragment.importConfig(config)
            }
        }
    }
}

/** The storage permission was refused: OK asks for it again, then opens the file picker. */
class DeniedPermissionAction(val fragment: HomeFragment) : () -> Unit {
    override fun invoke() = fragment.openFilePicker()
}

/** Imports the config text offered by the auto-import dialog. */
class ImportConfigAction(val fragment: HomeFragment, val text: String) : () -> Unit {
    override fun invoke() = fragment.importConfig(text)
}
