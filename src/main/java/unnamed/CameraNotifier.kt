package unnamed

import com.welrovio.cloakme.util.CameraUtil

class CameraNotifier(
    val cameraUtil: CameraUtil,
    val callback: UnaryFunction<in String, Unit>
) :
    StringCallback {
    override fun onResult(s: String?) {
        // Results are passed on only while the camera is not ready and the text is non-null.
        if (!cameraUtil.isCameraReady && s != null) callback.invoke(s)
    }
}
