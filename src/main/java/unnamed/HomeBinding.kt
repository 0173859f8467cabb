package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/** The views of the Home tab (layout fragment_home). */
class HomeBinding private constructor(
    private val rootView: ScrollView,
    /** The connection status line. */
    @JvmField val edtSearch: MaterialTextView,
    /** Traffic received so far. */
    @JvmField val hostText: MaterialTextView,
    /** Traffic sent so far. */
    @JvmField val portText: MaterialTextView,
    @JvmField val spServer: AppCompatSpinner,
    @JvmField val ivRefreshServer: AppCompatImageView,
    @JvmField val spOption: AppCompatSpinner,
    @JvmField val swCustom: SwitchMaterial,
    @JvmField val tvCreatorMessage: MaterialTextView,
    @JvmField val tilCustomPayload: TextInputLayout,
    @JvmField val etCustomPayload: TextInputEditText,
    @JvmField val tilCustomSni: TextInputLayout,
    @JvmField val etCustomSni: TextInputEditText,
    @JvmField val tilCustomProxy: TextInputLayout,
    @JvmField val etCustomProxy: TextInputEditText,
    @JvmField val groupCustom: Group,
    @JvmField val configInput: EditText,
    @JvmField val btnMain: MaterialButton,
    @JvmField val tvTimeCredit: MaterialTextView,
    @JvmField val pbLoadingAd: ProgressBar,
    @JvmField val btnAddTime: MaterialButton,
    @JvmField val adView: AdView
) : ViewBinding {
    /**
     * The root is the ScrollView of fragment_home.
     */
    override fun getRoot(): ScrollView = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HomeBinding {
            // Inflated with attachToParent false and added by hand, so bind always gets the
            // layout's own root. Passing true would return the parent instead.
            val root = inflater.inflate(R.layout.fragment_home, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a ScrollView, or the cast throws. The ids are passed in constructor
         * order, so a field's name need not match its id.
         */
        @JvmStatic
        fun bind(root: View): HomeBinding = HomeBinding(
            root as ScrollView,
            root.findViewById(R.id.home_status),
            root.findViewById(R.id.home_traffic_in),
            root.findViewById(R.id.home_traffic_out),
            root.findViewById(R.id.home_server_spinner),
            root.findViewById(R.id.home_refresh_servers),
            root.findViewById(R.id.home_option_spinner),
            root.findViewById(R.id.home_custom_switch),
            root.findViewById(R.id.home_creator_message),
            root.findViewById(R.id.home_payload_layout),
            root.findViewById(R.id.home_payload_input),
            root.findViewById(R.id.home_sni_layout),
            root.findViewById(R.id.home_sni_input),
            root.findViewById(R.id.home_proxy_layout),
            root.findViewById(R.id.home_proxy_input),
            root.findViewById(R.id.home_custom_group),
            root.findViewById(R.id.home_config_input),
            root.findViewById(R.id.home_main_button),
            root.findViewById(R.id.home_time_credit),
            root.findViewById(R.id.home_ad_progress),
            root.findViewById(R.id.home_add_time),
            root.findViewById(R.id.home_ad_view)
        )
    }
}
