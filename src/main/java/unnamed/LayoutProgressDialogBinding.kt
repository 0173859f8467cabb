package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.welrovio.cloakme.R

/** Binding of layout_progress_dialog: a spinner beside the message. */
class LayoutProgressDialogBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val message: TextView
) : ViewBinding {
    /**
     * The root is the LinearLayout of layout_progress_dialog.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutProgressDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutProgressDialogBinding {
            // Inflated unattached, so bind gets the layout's own root.
            val root = inflater.inflate(R.layout.layout_progress_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): LayoutProgressDialogBinding =
            LayoutProgressDialogBinding(view as LinearLayout, view.findViewById(R.id.message))
    }
}
