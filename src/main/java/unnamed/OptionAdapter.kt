/*
 * A spinner or list adapter that shows rows of icon, title and subtitle from three parallel arrays
 * indexed by position. A new row stores its ViewHolder in the view's tag, so a recycled row reuses
 * the looked-up views. The dropdown uses the same row layout.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

class OptionAdapter(
    val mContext: Context, val imageIds: IntArray,
    val titles: Array<String>, val subtitles: Array<String>
) : ArrayAdapter<String>(
    mContext, R.layout.layout_options
) {
    class ViewHolder {
        var icon: AppCompatImageView? = null
        var title: MaterialTextView? = null
        var subtitle: MaterialTextView? = null
    }

    /**
     * The count comes from titles alone, so imageIds and subtitles shorter than titles throw at
     * the missing position.
     */
    override fun getCount() = titles.size
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        var convertView = view
        val holder: ViewHolder
        if (convertView == null) {
            // The row is inflated with no parent and is not attached.
            val binding = LayoutOptionsBinding.inflate(LayoutInflater.from(mContext), null, false)
            holder = ViewHolder()
            holder.icon = binding.icon
            holder.title = binding.optionTitle
            holder.subtitle = binding.optionDesc
            convertView = binding.root
            convertView.tag = holder
        } else holder = convertView.tag as ViewHolder
        return finishGetView(position, holder, convertView)
    }

    private fun finishGetView(position: Int, holder: ViewHolder, convertView: View?): View {
        holder.icon?.setImageResource(imageIds[position])
        holder.title?.text = titles[position]
        holder.subtitle?.text = subtitles[position]
        // Not null here, because getView has either reused the row or inflated it.
        return convertView!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }
}
