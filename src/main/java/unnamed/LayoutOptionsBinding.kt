package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewbinding.ViewBinding
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/** The views of one option row (layout layout_options). */
class LayoutOptionsBinding private constructor(
    private val rootView: View,
    @JvmField val icon: AppCompatImageView,
    @JvmField val optionTitle: MaterialTextView,
    @JvmField val optionDesc: MaterialTextView
) : ViewBinding {
    /**
     * The root is held as a plain View, so bind needs no cast.
     */
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutOptionsBinding {
            // Inflated unattached and added by hand, so bind gets the row itself and not the
            // parent.
            val root = inflater.inflate(R.layout.layout_options, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Any root view type is accepted. Missing ids depend on findViewById's result.
         */
        @JvmStatic
        fun bind(root: View): LayoutOptionsBinding = LayoutOptionsBinding(
            root,
            root.findViewById(R.id.option_icon),
            root.findViewById(R.id.option_title),
            root.findViewById(R.id.option_desc)
        )
    }
}
