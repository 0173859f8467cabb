package unnamed

import com.welrovio.cloakme.util.CameraUtil
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class CameraNotifier(
    val cameraUtil: CameraUtil,
    val callback: Function1<in String, Unit>
) :
    StringCallback {
    override fun onResult(result: String?) {
        // Results are passed on only while scanning is not paused and the text is non-null.
        if (!cameraUtil.scanPaused && result != null) callback.invoke(result)
    }
}

/**
 * Reads codes from the camera's frames: each frame goes to the barcode scanner, whose results reach
 * every listener before the frame is closed (ActionDispatcher.onSuccess); a failed scan closes it
 * too (DelegatingCallback.onFailure), so that the camera delivers the next one.
 */
class BarcodeAnalyzer(listener: StringCallback) : ImageAnalysis.Analyzer {
    @JvmField val listeners: MutableList<StringCallback> = arrayListOf(listener)

    override fun analyze(image: ImageProxy) {
        val frame = image.image
        if (frame == null) {
            image.close()
            return
        }
        BarcodeScanning.getClient().process(InputImage.fromMediaImage(frame, image.imageInfo.rotationDegrees))
            .addOnSuccessListener(ActionDispatcher(image, this, 0))
            .addOnFailureListener(DelegatingCallback(image, 0))
    }
}
