package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatSpinner

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textfield.TextInputEditText
import com.tencent.mmkv.MMKV

internal class CustomSettingsDialog(private val context: Context) {
    /**
     * Inflation is lazy, so views exist only once setUpViews first touches mBinding.
     */
    private val mBinding by lazy { DialogSettingsBinding.inflate(LayoutInflater.from(context)) }
    private val preferences by lazy { MMKV.m() }
    private var valueListener: ValueCallback? = null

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
            spSplitType.adapter = SpinnerArrayAdapter(context, this)
            spSplitType.setSelection(0)
        }
        injectItems = context.resources.getStringArray(R.array.inject_method).apply {
            spInjectionMethod.adapter = SpinnerArrayAdapter(context, this)
            spInjectionMethod.setSelection(0)
            spInjectionMethod.setOnItemSelectedListener(InjectionMethodSelectedListener(this@CustomSettingsDialog))
        }
        requestItems = context.resources.getStringArray(R.array.request_method).apply {
            spRequestMethod.adapter = SpinnerArrayAdapter(context, this)
            spRequestMethod.setSelection(0)
            spRequestMethod.setOnItemSelectedListener(RequestMethodSelectedListener(this@CustomSettingsDialog))
        }

        // Split type 3 stands for the normal payload type
        val isNormalPayloadType = preferences.b("customSplitType", 3) == 3
        rbNormal.isChecked = isNormalPayloadType
        spSplitType.isEnabled = !isNormalPayloadType

        val splitType = preferences.b("customSplitType", 3)
        // The stored index selects a spinner entry only when it falls inside the array; an
        // out-of-range value leaves the selection at 0.
        splitItems.forEachIndexed { index, _ -> if (index == splitType) spSplitType.setSelection(index) }
        val injectionMethod = preferences.b("customInjectionMethod", 0)
        injectItems.forEachIndexed { index, _ -> if (injectionMethod == index) spInjectionMethod.setSelection(index) }
        val requestMethod = preferences.b("customRequestMethod", 0)
        requestItems.forEachIndexed { index, _ -> if (index == requestMethod) spRequestMethod.setSelection(index) }

        // The payload type listener is attached after rbNormal is set from preferences, so
        // restoring the saved state does not fire it.
        rgPayloadType.setOnCheckedChangeListener(PayloadTypeChangedListener(this@CustomSettingsDialog))
        cbUseHTTPS.isChecked = preferences.a("customUseHTTPS", true)
        etHost.setText(preferences.e("customHost", ""))
        // Front and back query boxes get paired listeners sharing id 0, and dual connect and raw
        // share id 1, so each pair is handled together.
        cbFrontQuery.setOnClickListener(BackCheckClickListener(this@CustomSettingsDialog, 0))
        cbBackQuery.setOnClickListener(FrontCheckClickListener(this@CustomSettingsDialog, 0))
        // Query method 0 leaves both boxes unchecked, 1 checks front and 2 checks back; any other
        // value checks neither.
        val queryMethod = preferences.b("customQueryMethod", 0)
        if (queryMethod == 1) cbFrontQuery.isChecked = true
        if (queryMethod == 2) cbBackQuery.isChecked = true
        cbDualConnect.setOnClickListener(BackCheckClickListener(this@CustomSettingsDialog, 1))
        cbRaw.setOnClickListener(FrontCheckClickListener(this@CustomSettingsDialog, 1))
        cbOnlineHost.isChecked = preferences.a("customOnlineHost", false)
        cbForwardHost.isChecked = preferences.a("customForwardHost", false)
        cbForwardedFor.isChecked = preferences.a("customReverseProxy", false)
        cbKeepAlive.isChecked = preferences.a("customKeepAlive", false)
        cbUserAgent.isChecked = preferences.a("customUserAgent", false)
        cbReferer.isChecked = preferences.a("customReferer", false)
        // Saved states are applied after the click listeners are attached; setting isChecked in
        // code does not trigger an OnClickListener.
        cbRaw.isChecked = preferences.a("customRaw", false)
        cbDualConnect.isChecked = preferences.a("customDualConnect", false)
        cbFullHost.isChecked = preferences.a("customFullHost", false)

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

    internal interface ValueCallback {
        fun onValueSelected(mode: String)
    }
}
