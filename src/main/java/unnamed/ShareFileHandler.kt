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

class ShareFileHandler(
    @JvmField val fragment: HomeFragment,
    @JvmField val mode : Int
) : Observer<Any?>, ActivityResultCallback<Any?> {
    override fun onChanged(result: Any?) {
        // mode picks which observed value this handler expects; a wrong mode makes the cast below
        // throw.
        when (mode) {
            0 -> {
                val homeFragment = fragment
                // Mode 0 fills the host and port fields from a HostPort.
                val hostPort = result as Pair<*, *>
                homeFragment.viewBinding.hostText.setText(hostPort.host as CharSequence?)
                homeFragment.viewBinding.portText.setText(hostPort.port as CharSequence?)
            }
            1 -> {
                val homeFragment = fragment
                // Mode 1 starts the countdown on true and cancels it on false.
                val bool = result as Boolean

                if (bool)
                    homeFragment.startCountdown()
                else
                    homeFragment.cancelCountdown()
            }
            else -> {
                val homeFragment = fragment
                val configText = result as String

                // The config text is only applied while no VPN connection is active.
                if (!VpnStatus2.isConnected()) {
                    homeFragment.viewBinding.configInput.setError(null)
                    homeFragment.viewBinding.configInput.setText(configText)

                    // The auto-import dialog is only offered when the custom switch is off.
                    if (!homeFragment.swCustom.isChecked) {
                        createMessageDialog(
                            context = homeFragment.requireContext(),
                            title = homeFragment.getString(R.string.auto_import_title),
                            message = configText,
                            negativeText = homeFragment.getString(R.string.btn_import),
                            onNegative = ImportConfigAction(homeFragment, configText),
                            positiveText = homeFragment.getString(R.string.label_close),
                            onPositive = NoOpAction,
                        ).show()
                    }
                }
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        // Activity results use their own mode values: 3, 4, and any other value for the file
        // import.
        when (mode) {
            3 -> {
                val homeFragment = fragment
                val activityResult = result as ActivityResult

                // Mode 3: RESULT_OK connects; RESULT_CANCELED shows a dialog whose positive button
                // runs PrepareVpnAction. Other result codes do nothing.
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    MessageHelper.showMessage(homeFragment.requireContext(), true, homeFragment.getString(R.string.toast_thank_you))
                    homeFragment.connect()
                }

                if (activityResult.resultCode == Activity.RESULT_CANCELED) {
                    createMessageDialog(
                        context = homeFragment.requireContext(),
                        iconRes = 2131755009,
                        title = homeFragment.getString(R.string.title_important).uppercase(),
                        message = homeFragment.getString(2131951754),
                        onNegative = NoOpAction,
                        positiveText = homeFragment.getString(R.string.label_ok),
                        onPositive = PrepareVpnAction(homeFragment)
                    ).show()
                }
            }
            4 -> {
                val homeFragment = fragment
                val bool = result as Boolean

                // Mode 4: true opens the file picker; false shows a denial toast, then a dialog
                // that runs DeniedPermissionAction.
                if (bool) {
                    MessageHelper.showMessage(homeFragment.requireContext(), true, homeFragment.getString(R.string.toast_thank_you))
                    homeFragment.openFilePicker()
                } else {
                    MessageHelper.showMessage(homeFragment.requireContext(), true, homeFragment.getString(R.string.message_permission_denied))
                    createMessageDialog(
                        context = homeFragment.requireContext(),
                        iconRes = 2131755009,
                        title = homeFragment.getString(R.string.title_important),
                        message = homeFragment.getString(2131951753),
                        onNegative = NoOpAction,
                        positiveText = homeFragment.getString(R.string.label_ok),
                        onPositive = DeniedPermissionAction(homeFragment)
                    ).show()
                }
            }
            else -> {
                val homeFragment = fragment
                val activityResult = result as ActivityResult

                // Any other mode is the file import, which stops quietly unless the result is OK
                // and has data.
                if (activityResult.resultCode != Activity.RESULT_OK)
                    return

                if (activityResult.data == null)
                    return

                val data = activityResult.data?.getStringExtra("data")

                if (data == null || data.isEmpty() || !data.startsWith("cme://")) {
                    MessageHelper.showMessage(
                        context = homeFragment.requireContext(),
                        useSystem = false,
                        message = homeFragment.getString(R.string.message_invalid_file_content),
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

                // The warning is only shown when the feature is locked; the import still goes
                // ahead.
                if (homeFragment.lockedFeature)
                    MessageHelper.showWarning(homeFragment.requireActivity())

                val server = AppUtil.decryptString(text)

                // An empty result from decryptString counts as invalid content, so nothing is
                // imported.
                if (server.isEmpty()) {
                    MessageHelper.showMessage(homeFragment.requireContext(), useSystem = false, homeFragment.getString(R.string.message_invalid_file_content), type = 4)
                    return
                }

                homeFragment.importConfig(server)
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
