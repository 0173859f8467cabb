package unnamed

import android.app.Dialog
import android.view.View
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.presentation.CustomActivity

/**
 * Click handler for the save button of two dialogs; the constructor chosen fixes which binding
 * type is stored and which branch onClick runs.
 */
class SaveDialogListener : View.OnClickListener {
    // 0 saves an option, any other value saves a server
    @JvmField val mode: Int
    /**
     * Holds either a TweakDialogBinding or a ServerDialogBinding, cast back in onClick according
     * to mode.
     */
    @JvmField val binding: Any
    @JvmField val activity: CustomActivity
    @JvmField val dialog: Dialog
    /**
     * When true the entry at position is replaced, otherwise a new entry is appended and position
     * is ignored.
     */
    @JvmField val editing: Boolean
    @JvmField val position: Int

    constructor(activity: CustomActivity, binding: TweakDialogBinding, editing: Boolean, position: Int, dialog: Dialog) {
        this.mode = 0
        this.binding = binding
        this.activity = activity
        this.dialog = dialog
        this.editing = editing
        this.position = position
    }

    constructor(binding: ServerDialogBinding, activity: CustomActivity, editing: Boolean, position: Int, dialog: Dialog) {
        this.mode = 1
        this.binding = binding
        this.activity = activity
        this.dialog = dialog
        this.editing = editing
        this.position = position
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val binding = this.binding as TweakDialogBinding
                var option: Option
                var method: String
                // The spinner position indexes activity.methods directly, so the spinner entries
                // must match that list in order.
                val methodIndex: Int = binding.methodSpinner.getSelectedItemPosition()
                method = activity.methods.get(methodIndex)
                val name: String = ViewUtils.textOf(binding.nameEdit)
                val host: String = ViewUtils.textOf(binding.addressEdit)
                val payload: String = ViewUtils.textOf(binding.payloadEdit)
                val certificate: String = ViewUtils.textOf(binding.sslEdit)
                val port: String = ViewUtils.textOf(binding.portEdit)
                val reload: String = binding.intervalEdit.getText().toString()
                val selected: Boolean = binding.enabledCheckBox.isChecked()
                // Checks run in order and only the first failing field gets the error and focus;
                // nothing is saved until all pass.
                if (name.isEmpty()) {
                    binding.nameEdit.error = activity.getString(R.string.required_field, binding.nameLayout.getHint())
                    binding.nameEdit.requestFocus()
                } else if (host.isEmpty()) {
                    binding.addressEdit.error = activity.getString(R.string.required_field, binding.addressLayout.getHint())
                    binding.addressEdit.requestFocus()
                } else if (method.contains("Payload") && payload.isEmpty()) {
                    binding.payloadEdit.error = activity.getString(R.string.required_field, binding.payloadLayout.getHint())
                    binding.payloadEdit.requestFocus()
                } else if (method.contains("SSL") && certificate.isEmpty()) {
                    binding.sslEdit.error = activity.getString(R.string.required_field, binding.sslLayout.getHint())
                    binding.sslEdit.requestFocus()
                } else if (!selected && port.isEmpty()) {
                    binding.portEdit.error = activity.getString(R.string.required_field, binding.portLayout.getHint())
                    binding.portEdit.requestFocus()
                } else if ((!selected && (reload.isEmpty() || reload == "0"))) {
                    binding.intervalEdit.error = activity.getString(R.string.required_field, binding.intervalLayout.getHint())
                    binding.intervalEdit.requestFocus()
                } else {
                    // The address is read raw here, so the stored value keeps whatever textOf
                    // strips from the validated host.
                    val address: String = binding.addressEdit.getText().toString()
                    val note: String = binding.noteEdit.getText().toString()
                    option = Option(method, name, address, payload, certificate, note, if (selected) "" else port, if (selected) 0 else Integer.parseInt(reload))
                    if (editing) {
                        activity.options.set(position, option)
                    } else {
                        activity.options.add(option)
                    }
                    // Persist before dismissing so the saved message and closed dialog reflect a
                    // stored change.
                    activity.saveOptions()
                    MessageHelper.showMessage(activity, true, activity.getString(R.string.message_saved), 0, 0, 12)
                    dialog.dismiss()
                }
            }
            else -> {
                val b = binding as ServerDialogBinding
                val name: String = ViewUtils.textOf(b.nameEdit)
                val host: String = ViewUtils.textOf(b.addressEdit)
                // The port is read from the field named payloadEdit, and its error goes to
                // payloadLayout.
                val port: String = ViewUtils.textOf(b.payloadEdit)
                var weight: String = b.weightEdit.getText().toString()
                var priority: String = b.priorityEdit.getText().toString()
                var timeout: String = b.timeoutEdit.getText().toString()
                var keepAlive: String = b.keepAliveEdit.getText().toString()
                var retries: String = b.retriesEdit.getText().toString()
                var pause: String = b.pauseEdit.getText().toString()
                var interval: String = b.intervalEdit.getText().toString()
                var host2: String = ViewUtils.textOf(b.keyEdit)
                val certificate: String = ViewUtils.textOf(b.extraEdit)
                if (name.isEmpty()) {
                    b.nameEdit.error = activity.getString(R.string.required_field, b.nameLayout.getHint())
                    b.nameEdit.requestFocus()
                } else if (host.isEmpty()) {
                    b.addressEdit.error = activity.getString(R.string.required_field, b.addressLayout.getHint())
                    b.addressEdit.requestFocus()
                } else if (port.isEmpty()) {
                    b.payloadEdit.error = activity.getString(R.string.required_field, b.payloadLayout.getHint())
                    b.payloadEdit.requestFocus()
                } else if (host2.isEmpty()) {
                    b.keyEdit.error = activity.getString(R.string.required_field, b.keyLayout.getHint())
                    b.keyEdit.requestFocus()
                } else if (certificate.isNotEmpty()) {
                    val countryCode: String = activity.countryCodes.get(b.cCodeSpinner.getSelectedItemPosition())
                    val group: String = ViewUtils.textOf(b.groupEdit)
                    // Blank numeric fields default to "0", and interval to "7300", so the toInt
                    // calls below only throw on non-numeric text.
                    weight = if (weight.isEmpty()) "0" else weight
                    priority = if (priority.isEmpty()) "0" else priority
                    timeout = if (timeout.isEmpty()) "0" else timeout
                    keepAlive = if (keepAlive.isEmpty()) "0" else keepAlive
                    retries = if (retries.isEmpty()) "0" else retries
                    pause = if (pause.isEmpty()) "0" else pause
                    interval = if (interval.isEmpty()) "7300" else interval
                    val encodeList: String = ViewUtils.textOf(b.tlsEdit)
                    val fingerprintKey: String = ViewUtils.textOf(b.fingerprintEdit)
                    val note: String = b.noteEdit.getText().toString().trim()
                    val path: String = b.pathEdit.getText().toString()
                    // The path text is matched exactly against activity.nsRes to pick the stored
                    // icon index.
                    var icon: Int = activity.nsRes.indexOf(path)
                    // an unknown entry falls back to the first one
                    if (icon < 0) icon = 0
                    val server: Server = Server(
                        countryCode,
                        name,
                        host,
                        port,
                        group,
                        weight.toInt(),
                        priority.toInt(),
                        timeout.toInt(),
                        keepAlive.toInt(),
                        retries.toInt(),
                        pause.toInt(),
                        interval.toInt(),
                        encodeList,
                        fingerprintKey,
                        note,
                        icon,
                        host2,
                        certificate
                    )
                    if (editing) {
                        activity.servers.set(position, server)
                    } else {
                        activity.servers.add(server)
                    }
                    activity.saveServers()
                    MessageHelper.showMessage(activity, true, activity.getString(R.string.message_saved), 0, 0, 12)
                    dialog.dismiss()
                } else {
                    b.extraEdit.error = activity.getString(R.string.required_field, b.extraLayout.getHint())
                    b.extraEdit.requestFocus()
                }
            }
        }
    }
}
