/*
 * Shows a fixed string array in a spinner, using the same row layout for the closed view and for
 * the dropdown entries. New rows are inflated once and then reused through a ViewHolder kept in
 * the row's tag.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/**
 * The base ArrayAdapter gets no items, which is why getCount and getItem read from items.
 */
class StringSpinnerAdapter(@JvmField val context: Context, @JvmField val items: Array<String>) :
    ArrayAdapter<String>(context, R.layout.row_spinner_text) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View
        if (convertView == null) {
            // A row layout that lacks row_title fails right away with the resource name in the
            // message.
            val root = LayoutInflater.from(context).inflate(R.layout.row_spinner_text, null, false)
            val textView = ViewBindings.findChildViewById<MaterialTextView>(root, R.id.row_title)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + root.resources.getResourceName(R.id.row_title)
                )
            view = root as ConstraintLayout
            viewHolder = ViewHolder()
            viewHolder.textView = textView
            view.tag = viewHolder
        } else {
            view = convertView
            // A recycled view is taken to be a row built here, so its tag is expected to be a
            // ViewHolder.
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.textView?.text = items[position]
        return view
    }

    override fun getCount(): Int = items.size

    /**
     * Dropdown entries reuse getView, so they look the same as the closed spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        getView(position, convertView, parent)

    override fun getItem(position: Int): String = items[position]

    class ViewHolder {
        @JvmField
        var textView: MaterialTextView? = null
    }
}
