package unnamed

import android.view.View
import androidx.appcompat.widget.Toolbar

/**
 * Binding of the included toolbar (layout_toolbar): the include's root is the toolbar itself, read
 * as root or toolBar.
 */
class IncludedLayoutBinding(@JvmField val root: Toolbar) {
    /**
     * The same object as root, under a second name.
     */
    @JvmField val toolBar: Toolbar = root

    companion object {
        /**
         * The view must be the Toolbar itself, or the cast throws.
         */
        @JvmStatic
        fun bind(view: View): IncludedLayoutBinding = IncludedLayoutBinding(view as Toolbar)
    }
}
