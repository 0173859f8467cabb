/*
 * Handles two clicks on the QR scanning screen, chosen by index. Index 0 toggles the torch, and
 * any other index starts picking a QR image.
 */
package unnamed

import android.content.Context
import android.view.View
import com.welrovio.cloakme.presentation.ScanQRActivity
import com.welrovio.cloakme.util.CameraUtil
import com.welrovio.cloakme.R

class FlashToggleListener(val activity: ScanQRActivity, val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            // flash
            0 -> {
                val util: CameraUtil = activity.cameraUtil
                // A null camera or camera info counts as having no flash unit, so the message is
                // shown instead.
                if (util.camera?.getCameraInfo()?.hasFlashUnit() == true) {
                    // The flag is flipped before enableTorch is called, so it records the
                    // requested state whatever the camera call later does.
                    util.isTorchOn = !util.isTorchOn
                    util.camera?.getCameraControl()?.enableTorch(util.isTorchOn)
                } else {
                    val context: Context = util.activity
                    MessageHelper.showMessage(
                        context, true, context.getString(R.string.message_no_flash_unit),
                        0, 0, 12
                    )
                }
            }
            // select_photo
            else -> {
                activity.pickQrImage()
            }
        }
    }
}
