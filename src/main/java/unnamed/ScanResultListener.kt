package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.barcode.common.Barcode
import com.welrovio.cloakme.presentation.ScanQRActivity

class ScanResultListener(val activity: ScanQRActivity) : OnResultListener, OnSuccessListener<Any>
{
    /**
     * result must be a Boolean or the cast throws; true continues to image picking, false offers a
     * restart dialog.
     */
    override fun onResult(result: Any) = activity.run { run {
        val granted = result as Boolean
        if (granted) {
            MessageHelper.showMessage(this, true, getString(2131952326))
            pickQrImage()
        } else {
            val title = getString(2131952297)
            val message = getString(2131952110)
            createMessageDialog(
                message = message,
                title = title, onNegative = NoOpAction,
                onPositive = ScanRestartAction(activity),
                cancellable = false, positiveText = getString(2131952205)
            ).show()
        }
        return@run
    } }

    /**
     * Only the first barcode is used; a null entry or null raw value does nothing.
     */
    override fun onSuccess(result: Any) = activity.run { run {
        val barcodes = result as List<Barcode?>
        if (barcodes.isNotEmpty()) {
            val barcode = barcodes.getOrNull(0)
            if (barcode != null) {
                val rawValue = barcode.rawValue;
                if (rawValue != null)
                    finishWithResult(rawValue)
            }
        } else {
            // Scanning is paused while the empty-result dialog is shown; ResetScanAction handles
            // the resume.
            cameraUtil.scanPaused = true
            createMessageDialog(
                message = getString(2131952057),
                onPositive = ResetScanAction(activity),
                onNegative = NoOpAction,
                positiveText = getString(2131951913)
            ).show()
        }
        return@run
    } }

}
