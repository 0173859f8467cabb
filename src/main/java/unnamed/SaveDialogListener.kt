/*
 * Handles the save button of two edit dialogs, one for options and one for servers, chosen by
 * which constructor built the listener. On click it reads the bound form fields and checks the
 * required ones in a fixed order. At the first empty field it shows an error there, focuses it and
 * leaves the dialog open. When every check passes it builds an Option or Server and replaces the
 * entry at position when editing, or appends it otherwise. It then persists the activity's list,
 * shows a saved message and dismisses the dialog.
 */
package unnamed

import android.app.Dialog
import android.view.View
import com.welrovio.cloakme.R
import com.welrovio.cloakme.domain.Option
import com.welrovio.cloakme.domain.Server
import com.welrovio.cloakme.presentation.CustomActivity

/**
 * One listener type serves both dialogs: binding is kept as Any and cast back in onClick according
 * to mode.
 */
class SaveDialogListener : View.OnClickListener {
    // 0 saves an option, any other value saves a server
    @JvmField val mode: Int
    /**
     * Holds either a TweakDialogBinding or a ServerDialogBinding, and its runtime type must match
     * mode for the cast in onClick to succeed.
     */
    @JvmField val binding: Any
    /**
     * Supplies the methods, countryCodes and nsRes lookup lists and owns the options and servers
     * lists that a successful save changes and persists.
     */
    @JvmField val activity: CustomActivity
    @JvmField val dialog: Dialog
    /**
     * When true, the entry at position is replaced; when false, a new entry is appended and
     * position is not read.
     */
    @JvmField val editing: Boolean
    @JvmField val position: Int

    /**
     * Builds an option-mode listener, so mode is 0 and binding is the tweak dialog binding.
     */
    constructor(activity: CustomActivity, binding: TweakDialogBinding, editing: Boolean, position: Int, dialog: Dialog) {
        this.mode = 0
        this.binding = binding
        this.activity = activity
        this.dialog = dialog
        this.editing = editing
        this.position = position
    }

    /**
     * Builds a server-mode listener, so mode is 1 and binding is the server dialog binding.
     */
    constructor(binding: ServerDialogBinding, activity: CustomActivity, editing: Boolean, position: Int, dialog: Dialog) {
        this.mode = 1
        this.binding = binding
        this.activity = activity
        this.dialog = dialog
        this.editing = editing
        this.position = position
    }

    /**
     * Each branch validates from top to bottom and stops at the first failure, so at most one
     * field gets an error per click and nothing is saved until every check passes.
     */
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val binding = this.binding as TweakDialogBinding
                var option: Option
                var method: String
                // The spinner position indexes activity.methods directly, so the spinner and that
                // list must list methods in the same order.
                val methodIndex: Int = binding.spTweakMeth.getSelectedItemPosition()
                method = activity.methods.get(methodIndex)
                val name: String = ViewUtil.textOf(binding.etTweakName)
                val info: String = ViewUtil.textOf(binding.etTweakInfo)
                val payload: String = ViewUtil.textOf(binding.etTweakPayload)
                val sni: String = ViewUtil.textOf(binding.etTweakSni)
                val proxy: String = ViewUtil.textOf(binding.etTweakProxy)
                // The proxy port is read without textOf, unlike the text fields above, and is
                // parsed as an integer only when it is saved.
                val proxyPort: String = binding.etTweakProxyPort.getText().toString()
                val noProxy: Boolean = binding.chkTweakProxy.isChecked()
                if (name.isEmpty()) {
                    binding.etTweakName.error = activity.getString(R.string.required_field, binding.tilTweakName.getHint())
                    binding.etTweakName.requestFocus()
                } else if (info.isEmpty()) {
                    binding.etTweakInfo.error = activity.getString(R.string.required_field, binding.tilTweakInfo.getHint())
                    binding.etTweakInfo.requestFocus()
                } else if (method.contains("Payload") && payload.isEmpty()) {
                    binding.etTweakPayload.error = activity.getString(R.string.required_field, binding.tilTweakPayload.getHint())
                    binding.etTweakPayload.requestFocus()
                } else if (method.contains("SSL") && sni.isEmpty()) {
                    binding.etTweakSni.error = activity.getString(R.string.required_field, binding.tilTweakSni.getHint())
                    binding.etTweakSni.requestFocus()
                } else if (!noProxy && proxy.isEmpty()) {
                    binding.etTweakProxy.error = activity.getString(R.string.required_field, binding.tilTweakProxy.getHint())
                    binding.etTweakProxy.requestFocus()
                } else if ((!noProxy && (proxyPort.isEmpty() || proxyPort == "0"))) {
                    binding.etTweakProxyPort.error = activity.getString(R.string.required_field, binding.tilTweakProxyPort.getHint())
                    binding.etTweakProxyPort.requestFocus()
                } else {
                    // The info is read raw here, so the stored value keeps whatever textOf
                    // strips from the validated info.
                    val rawInfo: String = binding.etTweakInfo.getText().toString()
                    val icon: String = binding.etTweakIcon.getText().toString()
                    option = Option(method, name, rawInfo, payload, sni, icon, if (noProxy) "" else proxy, if (noProxy) 0 else Integer.parseInt(proxyPort))
                    if (editing) {
                        // The list is changed before saveOptions runs, so the persisted list
                        // includes this edit.
                        activity.options.set(position, option)
                    } else {
                        activity.options.add(option)
                    }
                    activity.saveOptions()
                    MessageHelper.showMessage(activity, true, activity.getString(R.string.message_saved), 0, 0, 12)
                    // The dialog closes only on a successful save, and every failed check keeps it
                    // open for correction.
                    dialog.dismiss()
                }
            }
            else -> {
                // Server branch: name, info, host and username are checked first, then the
                // password is checked last.
                val serverBinding = binding as ServerDialogBinding
                val name: String = ViewUtil.textOf(serverBinding.etServerName)
                val info: String = ViewUtil.textOf(serverBinding.etServerInfo)
                val host: String = ViewUtil.textOf(serverBinding.etServerHost)
                // The port fields are read without textOf and may be blank here, because blanks
                // are replaced with defaults only after validation passes.
                var ssh: String = serverBinding.etServerSsh.getText().toString()
                var dropbear: String = serverBinding.etServerDropbear.getText().toString()
                var proxy: String = serverBinding.etServerProxy.getText().toString()
                var ssl: String = serverBinding.etServerSsl.getText().toString()
                var ws: String = serverBinding.etServerWs.getText().toString()
                var wss: String = serverBinding.etServerWss.getText().toString()
                var badVpn: String = serverBinding.etServerBadvpn.getText().toString()
                var username: String = ViewUtil.textOf(serverBinding.etServerUsername)
                val password: String = ViewUtil.textOf(serverBinding.etServerPassword)
                if (name.isEmpty()) {
                    serverBinding.etServerName.error = activity.getString(R.string.required_field, serverBinding.tilServerName.getHint())
                    serverBinding.etServerName.requestFocus()
                } else if (info.isEmpty()) {
                    serverBinding.etServerInfo.error = activity.getString(R.string.required_field, serverBinding.tilServerInfo.getHint())
                    serverBinding.etServerInfo.requestFocus()
                } else if (host.isEmpty()) {
                    serverBinding.etServerHost.error = activity.getString(R.string.required_field, serverBinding.tilServerHost.getHint())
                    serverBinding.etServerHost.requestFocus()
                } else if (username.isEmpty()) {
                    serverBinding.etServerUsername.error = activity.getString(R.string.required_field, serverBinding.tilServerUsername.getHint())
                    serverBinding.etServerUsername.requestFocus()
                } else if (password.isNotEmpty()) {
                    // The flag spinner position indexes activity.countryCodes, so both must keep
                    // the same order.
                    val flag: String = activity.countryCodes.get(serverBinding.spServerFlag.getSelectedItemPosition())
                    val wsHost: String = ViewUtil.textOf(serverBinding.etServerWsHost)
                    // Blank numeric fields default to "0", and badVpn to "7300", so the toInt
                    // calls below only throw on non-numeric text.
                    ssh = if (ssh.isEmpty()) "0" else ssh
                    dropbear = if (dropbear.isEmpty()) "0" else dropbear
                    proxy = if (proxy.isEmpty()) "0" else proxy
                    ssl = if (ssl.isEmpty()) "0" else ssl
                    ws = if (ws.isEmpty()) "0" else ws
                    wss = if (wss.isEmpty()) "0" else wss
                    badVpn = if (badVpn.isEmpty()) "7300" else badVpn
                    val ns: String = ViewUtil.textOf(serverBinding.etServerNs)
                    val publicKey: String = ViewUtil.textOf(serverBinding.etServerPublicKey)
                    // DNS text is trimmed, but nsResName is not, so stray spaces make the exact
                    // nsRes lookup miss and fall back to index 0.
                    val dns: String = serverBinding.spServerDns.getText().toString().trim()
                    val nsResName: String = serverBinding.spServerNsRes.getText().toString()
                    // The nsResName text is matched exactly against activity.nsRes to pick the stored
                    // nsRes index.
                    var nsRes: Int = activity.nsRes.indexOf(nsResName)
                    // an unknown entry falls back to the first one
                    if (nsRes < 0) nsRes = 0
                    // For example, blank ssh and badVpn fields become ports 0 and 7300, while
                    // "443" typed for ssl becomes 443.
                    val server: Server = Server(
                        flag,
                        name,
                        info,
                        host,
                        wsHost,
                        ssh.toInt(),
                        dropbear.toInt(),
                        proxy.toInt(),
                        ssl.toInt(),
                        ws.toInt(),
                        wss.toInt(),
                        badVpn.toInt(),
                        ns,
                        publicKey,
                        dns,
                        nsRes,
                        username,
                        password
                    )
                    if (editing) {
                        // Editing overwrites the server at position, and saveServers then persists
                        // the whole updated list.
                        activity.servers.set(position, server)
                    } else {
                        activity.servers.add(server)
                    }
                    activity.saveServers()
                    MessageHelper.showMessage(activity, true, activity.getString(R.string.message_saved), 0, 0, 12)
                    dialog.dismiss()
                } else {
                    serverBinding.etServerPassword.error = activity.getString(R.string.required_field, serverBinding.tilServerPassword.getHint())
                    serverBinding.etServerPassword.requestFocus()
                }
            }
        }
    }
}
