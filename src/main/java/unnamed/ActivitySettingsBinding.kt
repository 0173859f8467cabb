package unnamed

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/** Binding of the settings screen (activity_settings). */
class ActivitySettingsBinding(@JvmField val root: View) {
    /**
     * The toolbar is an included layout, so its views are reached through its own binding rather
     * than through root.
     */
    @JvmField val toolbar: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.toolbar))
    /**
     * Every lookup runs once, in the constructor. An id missing from the layout throws
     * NullPointerException here, because every field is non-null.
     */
    @JvmField val themeSpinner: AppCompatSpinner = root.findViewById(R.id.themeSpinner)
    @JvmField val vibrateSwitch: SwitchMaterial = root.findViewById(R.id.vibrateSwitch)
    @JvmField val dnsSwitch: SwitchMaterial = root.findViewById(R.id.dnsSwitch)
    @JvmField val tvCurrentDns: MaterialTextView = root.findViewById(R.id.tvCurrentDns)
    @JvmField val tvChangeDns: MaterialTextView = root.findViewById(R.id.tvChangeDns)
    @JvmField val udpSwitch: SwitchMaterial = root.findViewById(R.id.udpSwitch)
    @JvmField val tvCurrentUdp: MaterialTextView = root.findViewById(R.id.tvCurrentUdp)
    @JvmField val tvChangeUdp: MaterialTextView = root.findViewById(R.id.tvChangeUdp)
    @JvmField val tlsSpinner: AppCompatSpinner = root.findViewById(R.id.tlsSpinner)

    /**
     * The layout is inflated with no parent, so the root's layout_* attributes take effect only
     * once it is attached, for example as content view.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySettingsBinding =
            ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false))
    }
}
