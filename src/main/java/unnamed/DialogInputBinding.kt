package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welrovio.cloakme.R

/**
 * Binding of the one-field input dialog (dialog_input).
 */
class DialogInputBinding(@JvmField val root: View) {
    /**
     * The lookups run once at construction. A missing id throws NullPointerException because the
     * fields are non-null.
     */
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    @JvmField val tvMessage: TextView = root.findViewById(R.id.tvMessage)
    @JvmField val tilInput: TextInputLayout = root.findViewById(R.id.tilInput)
    @JvmField val etInput: TextInputEditText = root.findViewById(R.id.etInput)
    @JvmField val btnCancel: Button = root.findViewById(R.id.btnCancel)
    @JvmField val btnConfirm: Button = root.findViewById(R.id.btnConfirm)

    /**
     * Inflated without a parent, so the dialog sets the root as its own view.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogInputBinding =
            DialogInputBinding(inflater.inflate(R.layout.dialog_input, null, false))
    }
}
