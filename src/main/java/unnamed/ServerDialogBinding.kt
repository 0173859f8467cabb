package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welrovio.cloakme.R

/**
 * Binding of the server dialog (dialog_server).
 */
class ServerDialogBinding(@JvmField val root: View) {
    /**
     * Each field is looked up when the binding is built; a missing id fails at construction, since
     * every field has a non-null type.
     */
    @JvmField val tvDialogServerTitle: TextView = root.findViewById(R.id.tvDialogServerTitle)
    @JvmField val spServerFlag: AppCompatSpinner = root.findViewById(R.id.spServerFlag)
    @JvmField val tilServerName: TextInputLayout = root.findViewById(R.id.tilServerName)
    @JvmField val etServerName: TextInputEditText = root.findViewById(R.id.etServerName)
    @JvmField val tilServerInfo: TextInputLayout = root.findViewById(R.id.tilServerInfo)
    @JvmField val etServerInfo: TextInputEditText = root.findViewById(R.id.etServerInfo)
    @JvmField val tilServerHost: TextInputLayout = root.findViewById(R.id.tilServerHost)
    @JvmField val etServerHost: TextInputEditText = root.findViewById(R.id.etServerHost)
    /**
     * Only name, info, host, username and password have their TextInputLayout bound; the inputs
     * from here on are reached through the edit text alone.
     */
    @JvmField val etServerWsHost: TextInputEditText = root.findViewById(R.id.etServerWsHost)
    @JvmField val etServerSsh: TextInputEditText = root.findViewById(R.id.etServerSsh)
    @JvmField val etServerDropbear: TextInputEditText = root.findViewById(R.id.etServerDropbear)
    @JvmField val etServerProxy: TextInputEditText = root.findViewById(R.id.etServerProxy)
    @JvmField val etServerSsl: TextInputEditText = root.findViewById(R.id.etServerSsl)
    @JvmField val etServerWs: TextInputEditText = root.findViewById(R.id.etServerWs)
    @JvmField val etServerWss: TextInputEditText = root.findViewById(R.id.etServerWss)
    @JvmField val etServerBadvpn: TextInputEditText = root.findViewById(R.id.etServerBadvpn)
    @JvmField val etServerNs: TextInputEditText = root.findViewById(R.id.etServerNs)
    @JvmField val etServerPublicKey: TextInputEditText = root.findViewById(R.id.etServerPublicKey)
    /**
     * These two are dropdown text fields (MaterialAutoCompleteTextView), not spinners like
     * spServerFlag, despite the sp prefix.
     */
    @JvmField val spServerDns: MaterialAutoCompleteTextView = root.findViewById(R.id.spServerDns)
    @JvmField val spServerNsRes: MaterialAutoCompleteTextView = root.findViewById(R.id.spServerNsRes)
    @JvmField val tilServerUsername: TextInputLayout = root.findViewById(R.id.tilServerUsername)
    @JvmField val etServerUsername: TextInputEditText = root.findViewById(R.id.etServerUsername)
    @JvmField val tilServerPassword: TextInputLayout = root.findViewById(R.id.tilServerPassword)
    @JvmField val etServerPassword: TextInputEditText = root.findViewById(R.id.etServerPassword)
    @JvmField val btnDialogServerCancel: Button = root.findViewById(R.id.btnDialogServerCancel)
    @JvmField val btnDialogServerAdd: Button = root.findViewById(R.id.btnDialogServerAdd)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ServerDialogBinding =
            ServerDialogBinding(inflater.inflate(R.layout.dialog_server, null, false))
    }
}
