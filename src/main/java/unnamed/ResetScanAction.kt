/*
 * Resumes QR scanning by clearing scanPaused, which lets scan results reach the callback again.
 */
package unnamed

import com.welrovio.cloakme.presentation.ScanQRActivity
import kotlin.jvm.internal.Lambda

class ResetScanAction(val activity: ScanQRActivity) : Lambda<Unit>(0), Function0<Unit> {

override fun invoke() {
    activity.cameraUtil.scanPaused = false
}
}
