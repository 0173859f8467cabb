package unnamed

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/** Binding of the export screen (activity_export). */
class ExportBinding(@JvmField val root: View) {
    /**
     * The included view must be a Toolbar, or the cast in bind throws.
     */
    @JvmField val toolbar: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.toolbar))
    /**
     * Each view is looked up once, when the binding is made, so the layout must hold every id.
     */
    @JvmField val customInput: TextInputEditText = root.findViewById(R.id.customInput)
    @JvmField val isLockedCheck: MaterialCheckBox = root.findViewById(R.id.isLockedCheck)
    @JvmField val expiryLayout: View = root.findViewById(R.id.expiryLayout)
    @JvmField val cbExpiry: MaterialCheckBox = root.findViewById(R.id.cbExpiry)
    @JvmField val tvExpiryDate: MaterialTextView = root.findViewById(R.id.tvExpiryDate)
    @JvmField val messageInput: TextInputEditText = root.findViewById(R.id.messageInput)
    @JvmField val blockRootedCheck: MaterialCheckBox = root.findViewById(R.id.blockRootedCheck)
    @JvmField val primaryButton: MaterialButton = root.findViewById(R.id.primaryButton)
    @JvmField val secondaryButton: MaterialButton = root.findViewById(R.id.secondaryButton)

    companion object {
        // With a null parent, the layout_ attributes of the XML root are not applied.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ExportBinding =
            ExportBinding(inflater.inflate(R.layout.activity_export, null, false))
    }
}
