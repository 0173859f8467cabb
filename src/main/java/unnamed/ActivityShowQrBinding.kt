package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.welrovio.cloakme.R

/** Binding of the QR screen (activity_show_qr). */
class ActivityShowQrBinding(@JvmField val root: View) {
    /**
     * The lookups run once, at construction. A missing id throws NullPointerException because the
     * fields are non-null.
     */
    @JvmField val toolbar: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.toolbar))
    @JvmField val cvQr: CardView = root.findViewById(R.id.cvQr)
    @JvmField val ivQr: ImageView = root.findViewById(R.id.ivQr)
    @JvmField val btnCopy: MaterialButton = root.findViewById(R.id.btnCopy)
    @JvmField val btnSave: MaterialButton = root.findViewById(R.id.btnSave)

    /**
     * There is no parent, so the root's layout params wait until the view is attached.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityShowQrBinding =
            ActivityShowQrBinding(inflater.inflate(R.layout.activity_show_qr, null, false))
    }
}
