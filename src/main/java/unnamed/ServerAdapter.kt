/*
 * Spinner adapter showing one row per server, with an icon, a title, a subtitle and a ping status.
 * The row count comes from titles, and the same position indexes iconIds, subtitles, hostIpList
 * and cache, so every one of these must be at least as long as titles. A row whose cache text is
 * blank starts a PingCoroutine with the adapter and its position, and shows "..." meanwhile. A
 * filled entry shows its stored text and color. Rows are inflated once and then reused through a
 * ViewHolder kept in the view's tag.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import com.welrovio.cloakme.R

class ServerAdapter(
    val mContext: Context,
    val hostIpList: List<Pair<String, Int>>,
    val iconIds: IntArray,
    val titles: Array<String>,
    val subtitles: Array<String>,
    val onLoaded: Function0<Unit>
) : ArrayAdapter<String>(mContext, R.layout.row_server) {

    /**
     * The scope is created on the first ping only, so none exists while every row is cached or the
     * device is offline.
     */
    val scopeProvider = lazy(ScopeFactory)

    class ViewHolder {
        var icon: AppCompatImageView? = null
        var title: MaterialTextView? = null
        var subTitle: MaterialTextView? = null
        var status: MaterialTextView? = null
    }

    /**
     * Holds the status text and color int for each row; blank text marks a row that has not been
     * pinged yet.
     */
    val cache = Array(titles.size) { Pair("", -1) }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Drop-down rows use the same layout and binding as the closed spinner view.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }

    object ScopeFactory : Lambda<CoroutineScope>(0), Function0<CoroutineScope> {
        override fun invoke() = AdUtils.createScope(Dispatchers.IO)
    }

    override fun getView(position: Int, itemView: View?, viewGroup: ViewGroup): View {
        val viewHolder: ViewHolder
        var view = itemView

        // The row is inflated without a parent, so layout params from the root of row_server are
        // not applied.
        if (view == null) {
            val root = LayoutInflater.from(mContext).inflate(R.layout.row_server, null, false)

            // Children are looked up in order; the first missing one is reported
            var missingId = R.id.row_icon
            val icon = ViewBindings.findChildViewById<AppCompatImageView>(root, missingId)
            val subTitle = icon?.let {
                missingId = R.id.row_subtitle
                ViewBindings.findChildViewById<MaterialTextView>(root, missingId)
            }
            val title = subTitle?.let {
                missingId = R.id.row_title
                ViewBindings.findChildViewById<MaterialTextView>(root, missingId)
            }
            val status = title?.let {
                missingId = R.id.row_status
                ViewBindings.findChildViewById<MaterialTextView>(root, missingId)
            }
            // The exception carries the resource name of the first child that was not found.
            if (icon == null || subTitle == null || title == null || status == null) {
                throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
            }

            // The cast throws if the root of the layout is not a ConstraintLayout.
            view = root as ConstraintLayout

            viewHolder = ViewHolder()

            viewHolder.icon = icon
            viewHolder.title = title
            viewHolder.subTitle = subTitle
            viewHolder.status = status

            view.tag = viewHolder
        } else {
            // This assumes the recycled view came from this adapter; any other tag fails the cast.
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.icon?.setImageResource(iconIds[position])
        viewHolder.title?.setText(titles[position])
        viewHolder.subTitle?.setText(subtitles[position])

        val cacheValue = cache[position]

        // Example: position 2 with blank cache[2] and a network connection launches a ping and
        // shows "...". Every further getView of that row launches another ping until cache[2] has
        // text.
        if (cacheValue.first.isEmpty()) {

            val status = viewHolder.status
            val host = hostIpList[position].first
            val port = hostIpList[position].second

            // When offline, no ping starts and the row keeps "..." until getView runs again.
            if (MessageHelper.isNetworkConnected(mContext)) {
                val scope = scopeProvider.value

                MessageHelper.launch(scope, PingCoroutine(host, port, this, position, status))
            }
            viewHolder.status?.setText("...")
        } else {
            viewHolder.status?.setText(cacheValue.first)

            // The initial color -1 is never applied here, because blank entries take the other
            // branch.
            viewHolder.status?.setTextColor(cacheValue.second)
        }

        return view
    }
}
