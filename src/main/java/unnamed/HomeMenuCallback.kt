/*
 * Serves the home screen's options menu: onCreateMenu inflates menu_home and onMenuItemSelected
 * routes each item to an action on the hosting HomeFragment. Import and QR scan need at least one
 * server and an inactive VPN, otherwise a toast is shown; menuSpeedTest opens a redeem-code input
 * dialog; export validates the custom payload, SNI and proxy fields, saves them and opens
 * ExportActivity; remaining time opens a share-hours dialog; logout asks for confirmation. The
 * input dialogs pass confirmation to separate listener classes. onMenuItemSelected returns false
 * on every path, including after an action runs.
 */
package unnamed

import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ExportActivity
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.vpn_status.VpnStatus2
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import androidx.core.view.MenuProvider

/**
 * Every menu action reads its state from, or acts through, this fragment.
 */
class HomeMenuCallback(@JvmField val fragment: HomeFragment) : MenuProvider {

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menuImportFile -> {
                // With no servers yet, import is blocked by a toast shown with type = 3 asking to
                // update resources first.
                if (fragment.serverCount == 0) {
                    fragment.requireContext().showToast(false, fragment.getString(R.string.message_update_resources_first), type = 3)
                } else if (VpnStatus2.isVpnActive()) {
                    fragment.requireContext().showToast(true, fragment.getString(R.string.message_stop_vpn_to_import))
                } else {
                    fragment.openFilePicker()
                }
            }
            R.id.menuScanQr -> {
                // Same two checks and order as the import item, with a scan-specific VPN message.
                if (fragment.serverCount == 0) {
                    fragment.requireContext().showToast(false, fragment.getString(R.string.message_update_resources_first), type = 3)
                } else if (VpnStatus2.isVpnActive()) {
                    fragment.requireContext().showToast(true, fragment.getString(R.string.message_stop_vpn_to_scan))
                } else {
                    fragment.openScanner()
                }
            }
            R.id.menuSpeedTest -> {
                // The inflated binding becomes the dialog's custom view; cancellable = false is
                // passed to createDialog.
                val binding = DialogInputBinding.inflate(fragment.layoutInflater)
                val alertDialog = createDialog(
                    context = fragment.requireContext(),
                    customView = binding.root,
                    cancellable = false
                )

                binding.etInput.inputType = InputType.TYPE_CLASS_TEXT
                // One LengthFilter limits the code to 6 characters; assigning the array replaces
                // any filters the layout set.
                val filterArray = arrayOfNulls<InputFilter>(1)
                filterArray[0] = InputFilter.LengthFilter(6)
                binding.etInput.filters = filterArray
                binding.tilInput.hint = fragment.getString(R.string.hint_redeem_code)
                binding.tvTitle.text = fragment.getString(R.string.title_redeem_code)
                binding.tvMessage.text = fragment.getString(R.string.message_redeem_code)
                binding.tvMessage.visibility = View.VISIBLE
                binding.btnCancel.setOnClickListener {
                    alertDialog.dismiss()
                }
                binding.btnConfirm.text = fragment.getString(R.string.label_redeem)
                // Confirmation is delegated to CodeInputConfirmListener, which receives the
                // binding, fragment and dialog.
                binding.btnConfirm.setOnClickListener(CodeInputConfirmListener(binding, fragment, alertDialog))
                alertDialog.show()
            }
            R.id.menuExport -> {
                // Export needs the custom switch on; otherwise only a toast is shown and nothing
                // is saved.
                if (fragment.swCustom.isChecked) {
                    val pos = fragment.spOption.selectedItemPosition
                    // Option position 0 is reported as not exportable and handling stops here.
                    if (pos == 0) {
                        fragment.requireContext().showToast(false, fragment.getString(R.string.message_import_not_exportable))
                        return false
                    }

                    // Required fields follow substrings of the selected method name, matched
                    // case-sensitively; e.g. a method containing "SSL" and "Payload" needs both
                    // the payload and SNI fields.
                    val isPayloadUsed = fragment.selectedMethod.contains("Payload", false)
                    val customPayload = fragment.viewBinding.etCustomPayload.textString()
                    // Each failed check sets an error on its field, focuses it and returns, so
                    // only the first problem is shown and nothing is saved.
                    if (isPayloadUsed && customPayload.isEmpty()) {
                        fragment.viewBinding.etCustomPayload.error =
                            fragment.getString(R.string.error_provide_value_for, fragment.tilCustomPayload.hint)
                        fragment.viewBinding.etCustomPayload.requestFocus()
                        return false
                    }

                    val isSslUsed = fragment.selectedMethod.contains("SSL", false)
                    val customSni = fragment.viewBinding.etCustomSni.textString()
                    if (isSslUsed && customSni.isEmpty()) {
                        fragment.viewBinding.etCustomSni.error =
                            fragment.getString(R.string.error_provide_value_for, fragment.tilCustomSni.hint)
                        fragment.viewBinding.etCustomSni.requestFocus()
                        return false
                    }

                    val isProxyUsed = fragment.selectedMethod.contains("Proxy", false)
                    val customProxy = fragment.viewBinding.etCustomProxy.textString()
                    if (isProxyUsed && customProxy.isEmpty()) {
                        fragment.viewBinding.etCustomProxy.error =
                            fragment.getString(R.string.error_provide_value_for, fragment.tilCustomProxy.hint)
                        fragment.viewBinding.etCustomProxy.requestFocus()
                        return false
                    }
                    // A non-empty proxy must also pass isInvalidProxy before anything is stored.
                    if (isProxyUsed && fragment.isInvalidProxy(customProxy)) {
                        fragment.viewBinding.etCustomProxy.error = fragment.getString(R.string.message_proxy_format_invalid)
                        fragment.viewBinding.etCustomProxy.requestFocus()
                        return false
                    }

                    // Only reached when all checks pass; values for methods not in use are left
                    // unchanged in kvPreferences.
                    if (isPayloadUsed) fragment.kvPreferences.putString("customPayload", customPayload)
                    if (isSslUsed) fragment.kvPreferences.putString("customSNI", customSni)
                    if (isProxyUsed) fragment.kvPreferences.putString("customProxy", customProxy)

                    fragment.startActivity(Intent(fragment.requireContext(), ExportActivity::class.java))
                } else {
                    fragment.requireContext().showToast(true, fragment.getString(R.string.message_only_custom_exportable))
                }
            }
            R.id.menuRemainingTime -> {
                val userTime = fragment.userTime
                val days = TimeUnit.MILLISECONDS.toDays(userTime).toInt()
                // Captured by the confirm listener below
                val totalHours = Ref.IntRef()
                // Hours are the remainder past whole days plus 24 per day: 90,000,000 ms gives
                // toDays 1, toHours 25, 25 % 24 = 1, then 1 + 24 = 25.
                totalHours.element = (TimeUnit.MILLISECONDS.toHours(userTime) % 24L).toInt()
                if (days != 0) {
                    totalHours.element += 24 * days
                }

                // Under 2 hours, e.g. 7,100,000 ms which truncates to 1 hour, only an information
                // dialog appears and no sharing is offered.
                if (totalHours.element < 2) {
                    createMessageDialog(
                        context = fragment.requireContext(),
                        title = fragment.getString(R.string.title_share_time_info),
                        message = fragment.getString(R.string.message_not_enough_time),
                        onNegative = {},
                        positiveText = fragment.getString(R.string.label_ok),
                        onPositive = {},
                        cancellable = false
                    ).show()
                    return false
                }

                val binding = DialogInputBinding.inflate(fragment.layoutInflater)
                val alertDialog = createDialog(
                    context = fragment.requireContext(),
                    customView = binding.root,
                    cancellable = false
                )

                // Numeric input capped at 3 characters, so at most 999 hours can be entered.
                binding.etInput.inputType = InputType.TYPE_CLASS_NUMBER
                val filterArray = arrayOfNulls<InputFilter>(1)
                filterArray[0] = InputFilter.LengthFilter(3)
                binding.etInput.filters = filterArray
                binding.tilInput.hint = fragment.getString(R.string.hint_share_hours)
                binding.tvTitle.text = fragment.getString(R.string.title_share_time)
                // The message is formatted with the computed total hours as its argument.
                binding.tvMessage.text = String.format(fragment.getString(R.string.message_share_time), totalHours.element)
                binding.tvMessage.visibility = View.VISIBLE
                binding.btnCancel.setOnClickListener {
                    alertDialog.dismiss()
                }
                binding.btnConfirm.text = fragment.getString(R.string.label_share)
                // The listener gets the same IntRef, so it sees the total hours computed above.
                binding.btnConfirm.setOnClickListener(ShareTimeConfirmListener(binding, fragment, totalHours, alertDialog))
                alertDialog.show()
            }
            R.id.menuLogout -> {
                // Logging out is refused with a toast while the VPN is active.
                if (VpnStatus2.isVpnActive()) {
                    fragment.requireContext().showToast(false, fragment.getString(R.string.message_stop_vpn_to_proceed), type = 3)
                    return false
                }
                // Confirming runs HomeLogoutAction with the fragment; the negative button is given
                // NoOpAction.
                createMessageDialog(
                    context = fragment.requireContext(),
                    message = fragment.getString(R.string.message_clear_data),
                    negativeText = fragment.getString(R.string.label_no),
                    onNegative = NoOpAction,
                    positiveText = fragment.getString(R.string.label_yes),
                    onPositive = HomeLogoutAction(fragment),
                    cancellable = true
                ).show()
            }
        }
        return false
    }

    override fun onPrepareMenu(menu: Menu) {
        // Don't do anything
    }

    /**
     * The menu comes entirely from the menu_home resource; onPrepareMenu and onMenuClosed leave it
     * as is.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_home, menu)
    }

    override fun onMenuClosed(menu: Menu) {
        // Don't do anything
    }
}
