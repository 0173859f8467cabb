package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welrovio.cloakme.R

/**
 * Binding of the tweak dialog (dialog_tweak). The payload generator writes into etTweakPayload, the
 * payload field; tvTweakProxyLabel is the link that opens the generator.
 */
class TweakDialogBinding(@JvmField val root: View) {
    /**
     * Each view is looked up once, here; an id missing from the layout gives null, and the
     * non-null property type makes construction throw.
     */
    @JvmField val tvDialogTweakTitle: TextView = root.findViewById(R.id.tvDialogTweakTitle)
    @JvmField val spTweakMeth: AppCompatSpinner = root.findViewById(R.id.spTweakMeth)
    @JvmField val tilTweakName: TextInputLayout = root.findViewById(R.id.tilTweakName)
    @JvmField val etTweakName: TextInputEditText = root.findViewById(R.id.etTweakName)
    @JvmField val tilTweakInfo: TextInputLayout = root.findViewById(R.id.tilTweakInfo)
    @JvmField val etTweakInfo: TextInputEditText = root.findViewById(R.id.etTweakInfo)
    @JvmField val tilTweakPayload: TextInputLayout = root.findViewById(R.id.tilTweakPayload)
    @JvmField val etTweakPayload: TextInputEditText = root.findViewById(R.id.etTweakPayload)
    @JvmField val tvTweakProxyLabel: TextView = root.findViewById(R.id.tvTweakProxyLabel)
    @JvmField val tilTweakSni: TextInputLayout = root.findViewById(R.id.tilTweakSni)
    @JvmField val etTweakSni: TextInputEditText = root.findViewById(R.id.etTweakSni)
    @JvmField val etTweakIcon: TextInputEditText = root.findViewById(R.id.etTweakIcon)
    @JvmField val chkTweakProxy: MaterialCheckBox = root.findViewById(R.id.chkTweakProxy)
    @JvmField val tilTweakProxy: TextInputLayout = root.findViewById(R.id.tilTweakProxy)
    @JvmField val etTweakProxy: TextInputEditText = root.findViewById(R.id.etTweakProxy)
    @JvmField val tilTweakProxyPort: TextInputLayout = root.findViewById(R.id.tilTweakProxyPort)
    @JvmField val etTweakProxyPort: TextInputEditText = root.findViewById(R.id.etTweakProxyPort)
    @JvmField val btnDialogTweakCancel: Button = root.findViewById(R.id.btnDialogTweakCancel)
    @JvmField val btnDialogTweakAdd: Button = root.findViewById(R.id.btnDialogTweakAdd)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TweakDialogBinding =
            TweakDialogBinding(inflater.inflate(R.layout.dialog_tweak, null, false))
    }
}
