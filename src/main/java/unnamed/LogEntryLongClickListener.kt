/*
 * On a long press of a log row, copies that row's text to the clipboard under the label "Log
 * Entry", then shows a confirmation message.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.welrovio.cloakme.presentation.home.LogFragment

internal class LogEntryLongClickListener(private val fragment: LogFragment)
        : AdapterView.OnItemLongClickListener {

    /**
     * Each row view must be a TextView; any other view type makes this cast throw.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        (fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(
                        ClipData.newPlainText("Log Entry", (view as TextView).text)
                )
        // Toast confirms the copy; the string comes from the com.welrovio.openssh resources, not this
        // module's R.
        MessageHelper.showMessage(fragment.requireContext(), true, fragment.getString(com.welrovio.openssh.R.string.copied_entry))
        // Returning true marks the long press as consumed, so no ordinary item click follows it.
        return true
    }

}
