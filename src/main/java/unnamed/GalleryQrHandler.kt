package unnamed

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ScanQRActivity
import java.io.IOException

/**
 * Handles the image picked from the gallery, and as a failure listener reports a scan that could
 * not run.
 */
class GalleryQrHandler(val activity: ScanQRActivity): ActivityResultCallback<ActivityResult>,
    OnFailureListener{
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            // Decodes the picked image and scans it; null when no image was returned
            val task = intent?.data?.let { uri ->
                // A file that can't be opened or decoded as an image gives no task, as no image does
                val image = try { InputImage.fromFilePath(activity, uri) } catch (e: IOException) { return@let null }
                // A new handler instance serves as the failure listener, since it needs only the
                // activity.
                BarcodeScanning.getClient().process(image)
                    .addOnSuccessListener(ScanResultListener(activity))
                    .addOnFailureListener(GalleryQrHandler(activity))
            }
            // A cancelled pick shows nothing. This toast covers RESULT_OK with no readable image.
            if (task == null) {
                activity.showToast(false, activity.getString(R.string.message_error_reading_qr_image), type = 4)
            }
        }
    }

    override fun onFailure(e: Exception) {
        activity.showToast(false, activity.getString(R.string.message_error_processing_image), type = 4)
    }
}
