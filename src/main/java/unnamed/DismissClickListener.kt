/*
 * A click listener that dismisses its dialog. Every mode value, including values outside 0 to 2,
 * takes the same dismiss path, so mode does not change the behaviour.
 */
package unnamed

import android.app.Dialog
import android.view.View

class DismissClickListener(val dialog: Dialog, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                dialog.dismiss()
            }
            1 -> {
                dialog.dismiss()
            }
            2 -> {
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
