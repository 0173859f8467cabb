package unnamed

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.google.android.gms.ads.AdView
import com.welrovio.cloakme.R

/** Binding of the speed test screen (activity_speed_test). */
class ActivitySpeedTestBinding(@JvmField val root: View) {
    /**
     * The views are looked up once. A missing id fails here, since the fields are non-null.
     */
    @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    @JvmField val webView: WebView = root.findViewById(R.id.webView)
    @JvmField val adView: AdView = root.findViewById(R.id.adView)

    /**
     * The layout is inflated unattached, with no parent container.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySpeedTestBinding =
            ActivitySpeedTestBinding(inflater.inflate(R.layout.activity_speed_test, null, false))
    }
}
