package unnamed

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.gms.ads.AdView
import com.welrovio.cloakme.R

/**
 * Binding of the custom servers and tweaks screen (activity_custom). The server row's buttons are
 * refresh (ivRefreshServer), add
 * (ivServerAdd), edit (ivRefreshTweak) and remove (ivTweakAdd); the tweak row's are add
 * (ivRefreshDns), edit (ivDnsFlush) and remove (ivRefreshHost).
 */
class ActivityBinding(@JvmField val root: View) {
    @JvmField val tbCustom: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.tbCustom))
    @JvmField val adView: AdView = root.findViewById(R.id.adView)
    @JvmField val kcsSelectServer: AppCompatSpinner = root.findViewById(R.id.kcsSelectServer)
    @JvmField val kcsSelectTweak: AppCompatSpinner = root.findViewById(R.id.kcsSelectTweak)
    @JvmField val ivRefreshServer: AppCompatImageView = root.findViewById(R.id.ivRefreshServer)
    @JvmField val ivServerAdd: AppCompatImageView = root.findViewById(R.id.ivServerAdd)
    @JvmField val ivRefreshTweak: AppCompatImageView = root.findViewById(R.id.ivRefreshTweak)
    @JvmField val ivTweakAdd: AppCompatImageView = root.findViewById(R.id.ivTweakAdd)
    @JvmField val ivRefreshDns: AppCompatImageView = root.findViewById(R.id.ivRefreshDns)
    @JvmField val ivDnsFlush: AppCompatImageView = root.findViewById(R.id.ivDnsFlush)
    @JvmField val ivRefreshHost: AppCompatImageView = root.findViewById(R.id.ivRefreshHost)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBinding =
            ActivityBinding(inflater.inflate(R.layout.activity_custom, null, false))
    }
}
