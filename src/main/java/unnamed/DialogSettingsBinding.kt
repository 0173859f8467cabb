package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.welrovio.cloakme.R

/** Binding of the payload generator dialog (dialog_settings). */
class DialogSettingsBinding(@JvmField val root: View) {
    /**
     * Every lookup runs in the constructor. An id absent from dialog_settings throws
     * NullPointerException, since no field is nullable.
     */
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    @JvmField val etHost: TextInputEditText = root.findViewById(R.id.etHost)
    @JvmField val spRequestMethod: AppCompatSpinner = root.findViewById(R.id.spRequestMethod)
    @JvmField val spInjectionMethod: AppCompatSpinner = root.findViewById(R.id.spInjectionMethod)
    @JvmField val rgPayloadType: RadioGroup = root.findViewById(R.id.rgPayloadType)
    @JvmField val rbNormal: MaterialRadioButton = root.findViewById(R.id.rbNormal)
    @JvmField val spSplitType: AppCompatSpinner = root.findViewById(R.id.spSplitType)
    /**
     * Each check box is read on its own, so several options can be ticked together.
     */
    @JvmField val cbUseHttps: MaterialCheckBox = root.findViewById(R.id.cbUseHttps)
    @JvmField val cbFrontQuery: MaterialCheckBox = root.findViewById(R.id.cbFrontQuery)
    @JvmField val cbBackQuery: MaterialCheckBox = root.findViewById(R.id.cbBackQuery)
    @JvmField val cbOnlineHost: MaterialCheckBox = root.findViewById(R.id.cbOnlineHost)
    @JvmField val cbForwardHost: MaterialCheckBox = root.findViewById(R.id.cbForwardHost)
    @JvmField val cbReverseProxy: MaterialCheckBox = root.findViewById(R.id.cbReverseProxy)
    @JvmField val cbKeepAlive: MaterialCheckBox = root.findViewById(R.id.cbKeepAlive)
    @JvmField val cbUserAgent: MaterialCheckBox = root.findViewById(R.id.cbUserAgent)
    @JvmField val cbReferer: MaterialCheckBox = root.findViewById(R.id.cbReferer)
    @JvmField val cbRaw: MaterialCheckBox = root.findViewById(R.id.cbRaw)
    @JvmField val cbDualConnect: MaterialCheckBox = root.findViewById(R.id.cbDualConnect)
    @JvmField val cbFullHost: MaterialCheckBox = root.findViewById(R.id.cbFullHost)
    @JvmField val btnCancel: Button = root.findViewById(R.id.btnCancel)
    @JvmField val btnSave: Button = root.findViewById(R.id.btnSave)

    /**
     * No parent is given, so the root's layout params apply only once the dialog attaches it.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogSettingsBinding =
            DialogSettingsBinding(inflater.inflate(R.layout.dialog_settings, null, false))
    }
}
