package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.welrovio.cloakme.R

/** Binding of layout_message_dialog: icon, title, message and the two buttons. */
class LayoutMessageDialogBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val icon: ImageView,
    @JvmField val title: TextView,
    @JvmField val message: TextView,
    @JvmField val cancelBtn: Button,
    @JvmField val confirmBtn: Button
) : ViewBinding {
    /**
     * The root is the LinearLayout of layout_message_dialog.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Not attached to any parent; the caller places the root, a dialog's content view, for
         * example.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutMessageDialogBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutMessageDialogBinding {
            // Inflated unattached, so bind gets the layout's own root even when attachToParent is
            // true.
            val root = inflater.inflate(R.layout.layout_message_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The view must be a LinearLayout, or the cast throws.
         */
        @JvmStatic
        fun bind(view: View): LayoutMessageDialogBinding = LayoutMessageDialogBinding(
            view as LinearLayout,
            view.findViewById(R.id.icon),
            view.findViewById(R.id.title),
            view.findViewById(R.id.message),
            view.findViewById(R.id.cancelBtn),
            view.findViewById(R.id.confirmBtn)
        )
    }
}
