package unnamed

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/**
 * Binding of the tether screen (activity_tether). TetherActivity checks the views and builds it.
 */
class TetherBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val adView: AdView,
    @JvmField val startButton: MaterialButton,
    @JvmField val enableTether: MaterialCheckBox,
    @JvmField val toolBar: IncludedLayoutBinding,
    @JvmField val trafficIn: MaterialTextView,
    @JvmField val trafficOut: MaterialTextView
) {
    /**
     * Looked up from root at construction, unlike the views the caller passes in; a missing id
     * fails here.
     */
    @JvmField val statusText: MaterialTextView = root.findViewById(R.id.tvTetherStatus)
}
