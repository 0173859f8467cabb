package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welrovio.cloakme.R

/** Binding of the about screen (activity_about). */
class ActivityAboutBinding(@JvmField val root: View) {
    @JvmField val toolbar: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.toolbar))
    @JvmField val aboutTxt: TextView = root.findViewById(R.id.aboutTxt)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAboutBinding =
            ActivityAboutBinding(inflater.inflate(R.layout.activity_about, null, false))
    }
}
