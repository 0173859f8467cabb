package unnamed

import android.view.View
import com.welrovio.cloakme.presentation.CustomActivity
import com.welrovio.cloakme.R
import android.widget.AdapterView

/**
 * Kind 0 opens a new server dialog, kind 1 asks before removing the selected server, and any other
 * kind edits the selected option.
 */
class ActivityClickListener(val owner: CustomActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Passing -1 means no existing server is chosen.
                owner.showServerDialog(-1)
            }
            1 -> {
                val position = owner.viewBinding.kcsSelectServer.selectedItemPosition
                // The remove dialog is shown only when servers exist, so servers[position] is not
                // indexed on an empty list.
                if (owner.servers.size != 0) {
                    // The position is captured when the dialog opens, so the removal acts on that
                    // row even if the spinner selection changes meanwhile.
                    owner.createMessageDialog(
                        title = owner.getString(R.string.delete_server),
                        message = owner.getString(R.string.message_remove_s, owner.servers[position].name),
                        negativeText = owner.getString(R.string.label_no), onNegative = NoOpAction,
                        onPositive = RemoveServerAction(owner, position),
                        positiveText = owner.getString(R.string.label_remove)
                    ).show()
                }
            }
            else -> {
                // With no options there is nothing to edit, so the tweak dialog is skipped.
                if (owner.options.size != 0)
                    // The index comes from the tweak spinner and is used as a position in options.
                    owner.showTweakDialog(owner.viewBinding.kcsSelectTweak.selectedItemPosition)
            }
        }
    }
}

/**
 * The custom screen's buttons that ActivityClickListener leaves: kind 0 pings the servers again,
 * 1 edits the selected server, 2 adds a tweak and 3 asks before removing the selected tweak.
 */
class NavClickListener(val owner: CustomActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The button comes back once every server has answered the new ping.
                v.visibility = View.INVISIBLE
                owner.refreshServerSpinner()
            }
            1 -> {
                // With no servers the spinner holds only the placeholder row, so there is nothing to edit.
                if (owner.servers.size != 0)
                    owner.showServerDialog(owner.viewBinding.kcsSelectServer.selectedItemPosition)
            }
            // -1 opens the dialog with no existing tweak chosen.
            2 -> owner.showTweakDialog(-1)
            else -> {
                val position = owner.viewBinding.kcsSelectTweak.selectedItemPosition
                if (owner.options.size != 0) {
                    // As with servers, the removal uses the tweak position read before the dialog
                    // was shown.
                    owner.createMessageDialog(
                        title = owner.getString(R.string.delete_tweak),
                        message = owner.getString(R.string.message_remove_s, owner.options[position].name),
                        negativeText = owner.getString(R.string.cancel), onNegative = NoOpAction,
                        onPositive = RemoveOptionAction(owner, position),
                        positiveText = owner.getString(R.string.label_remove)
                    ).show()
                }
            }
        }
    }
}

/**
 * Shows the tweak dialog's fields that the chosen method uses: the payload (and its generator) for a
 * payload method, the SNI for an SSL one and the proxy for a proxy one. A method without a proxy
 * ticks "no proxy", so the proxy fields are neither required nor saved.
 */
class OptionSelectedListener(val activity: CustomActivity, val binding: TweakDialogBinding) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes methods, so the spinner must list the methods in the same order.
        val method = activity.methods[position]
        val usesProxy = activity.isProxyMethod(method)
        // The match is case-sensitive, so only methods whose names contain exactly "Payload" show
        // these fields.
        binding.tilTweakPayload.visibility = visibleIf(method.contains("Payload"))
        binding.tvTweakProxyLabel.visibility = visibleIf(method.contains("Payload"))
        binding.tilTweakSni.visibility = visibleIf(method.contains("SSL"))
        if (!usesProxy) binding.chkTweakProxy.isChecked = true
        binding.chkTweakProxy.visibility = visibleIf(usesProxy)
        binding.tilTweakProxy.visibility = visibleIf(usesProxy)
        binding.tilTweakProxyPort.visibility = visibleIf(usesProxy)
        // This must run after the forced tick above, so a method without a proxy also disables the
        // proxy fields.
        binding.tilTweakProxy.isEnabled = !binding.chkTweakProxy.isChecked
        binding.tilTweakProxyPort.isEnabled = !binding.chkTweakProxy.isChecked
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE
}
