package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatSpinner

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.R
import android.app.Dialog
import android.view.View
import com.welrovio.cloakme.presentation.CustomActivity

class CustomSettingsDialog(private val context: Context) {
    /**
     * Inflation is lazy, so views exist only once setUpViews first touches mBinding.
     */
    private val mBinding by lazy { DialogSettingsBinding.inflate(LayoutInflater.from(context)) }
    private val preferences by lazy { MMKV.defaultMMKV() }
    var valueListener: ValueCallback? = null

    lateinit var cbUseHTTPS: MaterialCheckBox
    lateinit var cbFrontQuery: MaterialCheckBox
    lateinit var cbBackQuery: MaterialCheckBox
    lateinit var cbRaw: MaterialCheckBox
    lateinit var cbDualConnect: MaterialCheckBox
    lateinit var cbFullHost: MaterialCheckBox
    lateinit var cbOnlineHost: MaterialCheckBox
    lateinit var cbForwardHost: MaterialCheckBox
    lateinit var cbForwardedFor: MaterialCheckBox
    lateinit var cbKeepAlive: MaterialCheckBox
    lateinit var cbUserAgent: MaterialCheckBox
    lateinit var cbReferer: MaterialCheckBox

    lateinit var spSplitType: AppCompatSpinner
    lateinit var spInjectionMethod: AppCompatSpinner
    lateinit var spRequestMethod: AppCompatSpinner

    lateinit var rbNormal: MaterialRadioButton
    lateinit var rgPayloadType: RadioGroup
    lateinit var etHost: TextInputEditText

    private lateinit var splitItems: Array<String>
    private lateinit var injectItems: Array<String>
    private lateinit var requestItems: Array<String>

    /**
     * Binds the views, fills the spinners, then restores each control from MMKV before showing the
     * dialog; it must run before any lateinit field is read.
     */
    fun setUpViews() {
        with(mBinding) {
            this@CustomSettingsDialog.cbUseHTTPS = cbUseHttps
            this@CustomSettingsDialog.cbFrontQuery = cbFrontQuery
            this@CustomSettingsDialog.cbBackQuery = cbBackQuery
            this@CustomSettingsDialog.cbOnlineHost = cbOnlineHost
            this@CustomSettingsDialog.cbForwardHost = cbForwardHost
            this@CustomSettingsDialog.cbForwardedFor = cbReverseProxy
            this@CustomSettingsDialog.cbKeepAlive = cbKeepAlive
            this@CustomSettingsDialog.cbUserAgent = cbUserAgent
            this@CustomSettingsDialog.cbReferer = cbReferer
            this@CustomSettingsDialog.cbRaw = cbRaw
            this@CustomSettingsDialog.cbDualConnect = cbDualConnect
            this@CustomSettingsDialog.cbFullHost = cbFullHost
            this@CustomSettingsDialog.spSplitType = spSplitType
            this@CustomSettingsDialog.spInjectionMethod = spInjectionMethod
            this@CustomSettingsDialog.spRequestMethod = spRequestMethod
            this@CustomSettingsDialog.etHost = etHost
            this@CustomSettingsDialog.rgPayloadType = rgPayloadType
            this@CustomSettingsDialog.rbNormal = rbNormal
        }

        splitItems = context.resources.getStringArray(R.array.split_type).apply {
            spSplitType.adapter = StringSpinnerAdapter(context, this)
            spSplitType.setSelection(0)
        }
        injectItems = context.resources.getStringArray(R.array.inject_method).apply {
            spInjectionMethod.adapter = StringSpinnerAdapter(context, this)
            spInjectionMethod.setSelection(0)
            spInjectionMethod.setOnItemSelectedListener(InjectionMethodSelectedListener(this@CustomSettingsDialog))
        }
        requestItems = context.resources.getStringArray(R.array.request_method).apply {
            spRequestMethod.adapter = StringSpinnerAdapter(context, this)
            spRequestMethod.setSelection(0)
            spRequestMethod.setOnItemSelectedListener(RequestMethodSelectedListener(this@CustomSettingsDialog))
        }

        // Split type 3 stands for the normal payload type
        val isNormalPayloadType = preferences.decodeInt("customSplitType", 3) == 3
        rbNormal.isChecked = isNormalPayloadType
        spSplitType.isEnabled = !isNormalPayloadType

        val splitType = preferences.decodeInt("customSplitType", 3)
        // The stored index selects a spinner entry only when it falls inside the array; an
        // out-of-range value leaves the selection at 0.
        splitItems.forEachIndexed { index, _ -> if (index == splitType) spSplitType.setSelection(index) }
        val injectionMethod = preferences.decodeInt("customInjectionMethod", 0)
        injectItems.forEachIndexed { index, _ -> if (injectionMethod == index) spInjectionMethod.setSelection(index) }
        val requestMethod = preferences.decodeInt("customRequestMethod", 0)
        requestItems.forEachIndexed { index, _ -> if (index == requestMethod) spRequestMethod.setSelection(index) }

        // The payload type listener is attached after rbNormal is set from preferences, so
        // restoring the saved state does not fire it.
        rgPayloadType.setOnCheckedChangeListener(PayloadTypeChangedListener(this@CustomSettingsDialog))
        cbUseHTTPS.isChecked = preferences.decodeBool("customUseHTTPS", true)
        etHost.setText(preferences.decodeString("customHost", ""))
        // Front and back query boxes get paired listeners sharing id 0, and dual connect and raw
        // share id 1, so each pair is handled together.
        cbFrontQuery.setOnClickListener(BackCheckClickListener(this@CustomSettingsDialog, 0))
        cbBackQuery.setOnClickListener(FrontCheckClickListener(this@CustomSettingsDialog, 0))
        // Query method 0 leaves both boxes unchecked, 1 checks front and 2 checks back; any other
        // value checks neither.
        val queryMethod = preferences.decodeInt("customQueryMethod", 0)
        if (queryMethod == 1) cbFrontQuery.isChecked = true
        if (queryMethod == 2) cbBackQuery.isChecked = true
        cbDualConnect.setOnClickListener(BackCheckClickListener(this@CustomSettingsDialog, 1))
        cbRaw.setOnClickListener(FrontCheckClickListener(this@CustomSettingsDialog, 1))
        cbOnlineHost.isChecked = preferences.decodeBool("customOnlineHost", false)
        cbForwardHost.isChecked = preferences.decodeBool("customForwardHost", false)
        cbForwardedFor.isChecked = preferences.decodeBool("customReverseProxy", false)
        cbKeepAlive.isChecked = preferences.decodeBool("customKeepAlive", false)
        cbUserAgent.isChecked = preferences.decodeBool("customUserAgent", false)
        cbReferer.isChecked = preferences.decodeBool("customReferer", false)
        // Saved states are applied after the click listeners are attached; setting isChecked in
        // code does not trigger an OnClickListener.
        cbRaw.isChecked = preferences.decodeBool("customRaw", false)
        cbDualConnect.isChecked = preferences.decodeBool("customDualConnect", false)
        cbFullHost.isChecked = preferences.decodeBool("customFullHost", false)

        // The dialog is not cancellable, so it closes only through Cancel, which discards edits,
        // or through Save.
        val dialog = context.createDialog(mBinding.root, cancellable = false)
        with(mBinding) {
            tvTitle.text = context.getString(R.string.label_custom_settings)
            btnCancel.setOnClickListener {
                dialog.dismiss()
            }
            // Save is handled by TweakClickListener with mode 3, which receives this dialog and
            // the shown dialog.
            btnSave.setOnClickListener(TweakClickListener(this@CustomSettingsDialog, dialog, 3))
        }
        dialog.show()
    }

    /**
     * Stores every choice under the keys setUpViews restores them from and hands the payload they
     * describe to valueListener.
     */
    fun save() {
        val splitType = if (rbNormal.isChecked) 3 else spSplitType.selectedItemPosition
        val queryMethod = if (cbFrontQuery.isChecked) 1 else if (cbBackQuery.isChecked) 2 else 0
        preferences.encode("customSplitType", splitType)
        preferences.encode("customInjectionMethod", spInjectionMethod.selectedItemPosition)
        preferences.encode("customRequestMethod", spRequestMethod.selectedItemPosition)
        preferences.encode("customUseHTTPS", cbUseHTTPS.isChecked)
        preferences.encode("customHost", etHost.text.toString().trim())
        preferences.encode("customQueryMethod", queryMethod)
        preferences.encode("customOnlineHost", cbOnlineHost.isChecked)
        preferences.encode("customForwardHost", cbForwardHost.isChecked)
        preferences.encode("customReverseProxy", cbForwardedFor.isChecked)
        preferences.encode("customKeepAlive", cbKeepAlive.isChecked)
        preferences.encode("customUserAgent", cbUserAgent.isChecked)
        preferences.encode("customReferer", cbReferer.isChecked)
        preferences.encode("customRaw", cbRaw.isChecked)
        preferences.encode("customDualConnect", cbDualConnect.isChecked)
        preferences.encode("customFullHost", cbFullHost.isChecked)
        valueListener?.onValueSelected(buildPayload())
    }

    /**
     * The payload the choices describe, in the tunnel's placeholders ([host_port], [protocol],
     * [crlf], [ua], [split], ...). The tunnel request is "<method> [host_port] [protocol]", with the
     * host in front of or behind the address for a front or back query; a raw one carries no
     * headers, and dual connect sends it twice. Front and back injection send a GET request for the
     * host before or after it (with the full URL when full host is ticked); the headers go with the
     * request that names the host. A split payload puts its split mark between the two requests, or
     * after the request line when there is only one.
     */
    fun buildPayload(): String {
        val host = etHost.text.toString().trim()
        val scheme = if (cbUseHTTPS.isChecked) "https://" else "http://"
        val split = if (rbNormal.isChecked) "" else splitItems[spSplitType.selectedItemPosition]
        val headers = StringBuilder()
        if (cbOnlineHost.isChecked) headers.append("X-Online-Host: $host[crlf]")
        if (cbForwardHost.isChecked) headers.append("X-Forward-Host: $host[crlf]")
        if (cbForwardedFor.isChecked) headers.append("X-Forwarded-For: $host[crlf]")
        if (cbKeepAlive.isChecked) headers.append("Connection: Keep-Alive[crlf]")
        if (cbUserAgent.isChecked) headers.append("User-Agent: [ua][crlf]")
        if (cbReferer.isChecked) headers.append("Referer: $scheme$host/[crlf]")
        val target = when {
            cbFrontQuery.isChecked -> "$host@[host_port]"
            cbBackQuery.isChecked -> "[host_port]@$host"
            else -> "[host_port]"
        }
        val requestLine = "${requestItems[spRequestMethod.selectedItemPosition]} $target [protocol][crlf]"
        val injection = spInjectionMethod.selectedItemPosition
        val tunnelHeaders = if (cbRaw.isChecked || injection != 0) "" else "Host: $host[crlf]$headers"
        val tunnel = if (injection == 0) "$requestLine$split$tunnelHeaders[crlf]" else "$requestLine$tunnelHeaders[crlf]"
        val tunnelRequests = if (cbDualConnect.isChecked) tunnel + tunnel else tunnel
        val hostRequest = "GET ${if (cbFullHost.isChecked) "$scheme$host/" else "/"} [protocol][crlf]Host: $host[crlf]$headers[crlf]"
        return when (injection) {
            0 -> tunnelRequests
            1 -> hostRequest + split + tunnelRequests
            else -> tunnelRequests + split + hostRequest
        }
    }

    interface ValueCallback {
        fun onValueSelected(payload: String)
    }
}

/**
 * Click listener of three buttons, chosen by [mode]: 1 is the tweak dialog's payload generator link
 * (first: the CustomActivity, second: the dialog's TweakDialogBinding, which gets the payload), 2 a
 * message dialog's confirm button (first: its callback, second: the dialog) and 3 the payload
 * generator's save button (first: the CustomSettingsDialog, second: the dialog showing it).
 */
class TweakClickListener(val first: Any, val second: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            1 -> CustomSettingsDialog(first as CustomActivity).apply {
                valueListener = PayloadTextUpdater(second as TweakDialogBinding)
            }.setUpViews()
            // The callback runs before the dialog closes, as on the cancel button.
            2 -> {
                (first as Callback).invoke()
                (second as Dialog).dismiss()
            }
            else -> {
                (first as CustomSettingsDialog).save()
                (second as Dialog).dismiss()
            }
        }
    }
}

/** The split type can only be picked for a split payload; a normal payload has none. */
class PayloadTypeChangedListener(val dialog: CustomSettingsDialog) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        dialog.spSplitType.isEnabled = checkedId != dialog.rbNormal.id
    }
}
