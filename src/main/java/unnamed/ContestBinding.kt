package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/** Binding of the contest screen (activity_contest). */
class ContestBinding(@JvmField val root: View) {
    /**
     * The included toolbar gets its own binding; its views are not fields here.
     */
    @JvmField val toolbar: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.toolbar))
    /**
     * The lookups run in the constructor. An id absent from activity_contest throws
     * NullPointerException, since every field is non-null.
     */
    @JvmField val deviceIdText: MaterialTextView = root.findViewById(R.id.deviceIdText)
    @JvmField val pointsTodayText: MaterialTextView = root.findViewById(R.id.pointsTodayText)
    @JvmField val thisMonthLabel: MaterialTextView = root.findViewById(R.id.thisMonthLabel)
    @JvmField val pointsMonthText: MaterialTextView = root.findViewById(R.id.pointsMonthText)
    @JvmField val lastMonthLabel: MaterialTextView = root.findViewById(R.id.lastMonthLabel)
    @JvmField val pointsLastMonthText: MaterialTextView = root.findViewById(R.id.pointsLastMonthText)
    @JvmField val btnEarnPoints: MaterialButton = root.findViewById(R.id.btnEarnPoints)
    @JvmField val pbLoadingAd: ProgressBar = root.findViewById(R.id.pbLoadingAd)
    @JvmField val listView: ListView = root.findViewById(R.id.listView)
    @JvmField val adView: AdView = root.findViewById(R.id.adView)

    /**
     * The layout is inflated with no parent, so root layout params apply only once it is attached.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ContestBinding =
            ContestBinding(inflater.inflate(R.layout.activity_contest, null, false))
    }
}
