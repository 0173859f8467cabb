package unnamed

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.view.PreviewView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.welrovio.cloakme.R

/**
 * Binding of the scan screen (activity_scan_qr): the camera preview, the flash card with its icon
 * and switch, the gallery button and the switch-camera icon.
 */
class ScanBinding(@JvmField val root: View) {
    /**
     * Every view is looked up at construction; a missing id fails here at once, since the fields
     * have non-null types.
     */
    @JvmField val toolbar: IncludedLayoutBinding = IncludedLayoutBinding.bind(root.findViewById(R.id.toolbar))
    @JvmField val previewView: PreviewView = root.findViewById(R.id.previewView)
    @JvmField val ivSwitchCamera: AppCompatImageView = root.findViewById(R.id.ivSwitchCamera)
    @JvmField val flashCard: MaterialCardView = root.findViewById(R.id.flashCard)
    @JvmField val ivEnableFlash: AppCompatImageView = root.findViewById(R.id.ivEnableFlash)
    @JvmField val flashButton: SwitchMaterial = root.findViewById(R.id.flashButton)
    @JvmField val galleryButton: MaterialButton = root.findViewById(R.id.galleryButton)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ScanBinding =
            ScanBinding(inflater.inflate(R.layout.activity_scan_qr, null, false))
    }
}
