/*
 * Handles two answers for ScanQRActivity: onResult gets a permission result, and onSuccess gets
 * the barcodes found in a scan. If permission is granted, it shows a message and opens the image
 * picker. If it is denied, it shows a dialog that cannot be cancelled, whose positive button runs
 * ScanRestartAction. Found barcodes finish the activity with the first one's raw value. An empty
 * list pauses scanning and shows a no-QR dialog whose positive button runs ResetScanAction.
 */
package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.barcode.common.Barcode
import com.welrovio.cloakme.presentation.ScanQRActivity
import com.welrovio.cloakme.R

class ScanResultListener(val activity: ScanQRActivity) : OnResultListener, OnSuccessListener<Any>
{
    override fun onResult(result: Any) = activity.run { run {
        // The cast throws if result is not a Boolean.
        val granted = result as Boolean
        if (granted) {
            MessageHelper.showMessage(this, true, getString(R.string.toast_pick_qr_image))
            pickQrImage()
        } else {
            val title = getString(R.string.title_permission_required)
            val message = getString(R.string.message_scan_permission_denied)
            createMessageDialog(
                message = message,
                title = title, onNegative = NoOpAction,
                onPositive = ScanRestartAction(activity),
                cancellable = false, positiveText = getString(R.string.label_grant)
            ).show()
        }
        return@run
    } }

    override fun onSuccess(result: Any) = activity.run { run {
        // The cast is unchecked, so wrong element types only fail later, when an element is read
        // as a Barcode.
        val barcodes = result as List<Barcode?>
        if (barcodes.isNotEmpty()) {
            val barcode = barcodes.getOrNull(0)
            // A null first entry or a null raw value leaves the activity open and shows no
            // message.
            if (barcode != null) {
                val rawValue = barcode.rawValue;
                if (rawValue != null)
                    finishWithResult(rawValue)
            }
        } else {
            // Scanning stays paused until the dialog's action resumes it.
            cameraUtil.scanPaused = true
            createMessageDialog(
                message = getString(R.string.message_no_qr_found),
                onPositive = ResetScanAction(activity),
                onNegative = NoOpAction,
                positiveText = getString(R.string.label_okay)
            ).show()
        }
        return@run
    } }

}
