package unnamed

import com.welrovio.cloakme.presentation.ScanQRActivity

class ResetScanAction(val activity: ScanQRActivity) : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {

override fun invoke() {
    // Marks the camera not ready, which lets CameraNotifier pass results through again.
    activity.cameraUtil.scanPaused = false
}
}
