/*
 * Reads a QR code, either live from the camera through CameraUtil or from a picked image through
 * ML Kit barcode scanning. The scanned text is then returned to the caller as the data extra. The
 * camera is bound in onResume and its executor is stopped in onPause, so each return to the screen
 * binds again. Gallery picking first checks read permission. The permission and picker results go
 * to ScanResultListener and GalleryQrHandler through launchers registered when the activity is
 * built.
 */
package com.welrovio.cloakme.presentation

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.cloakme.util.CameraUtil
import java.io.IOException
import unnamed.ScanBinding
import unnamed.GalleryQrHandler
import unnamed.ScanResultListener
import unnamed.createMessageDialog
import unnamed.hasPermission
import unnamed.showToast

class ScanQRActivity : AppCompatActivity() {
    private val bindingLazy: Lazy<ScanBinding> =
        lazy { ScanBinding.inflate(layoutInflater) }
    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity is started.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            ScanResultListener(this).onResult(isGranted)
        }
    private val galleryLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            GalleryQrHandler(this).onActivityResult(result)
        }
    /**
     * Lazy so that viewBinding.previewView exists when it is built; its first use is in onResume,
     * after onCreate set the content view.
     */
    private val cameraUtilLazy: Lazy<CameraUtil> = lazy {
        CameraUtil(
            context = this,
            previewView = viewBinding.previewView,
            ProcessQrDataReference(this),
            CheckCameraReference(this),
            CheckFlashReference(this),
            { message -> showToast(true, message) }
        )
    }
    /**
     * Built once and reused for every unreadable image. Both buttons only dismiss it, and it can't
     * be cancelled by tapping outside.
     */
    val invalidQrDialog =
        lazy {
            createMessageDialog(
                positiveButtonText = getString(R.string.label_ok),
                withMessage = getString(R.string.message_invalid_qr_code),
                positiveButtonCallback = { (first) ->
                    run {
                        first.dismiss()
                    }
                },
                negativeButtonCallback = { (first) ->
                    run {
                        first.dismiss()
                    }
                },
                withCancellable = false
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar button and the flash card call the same toggle and differ only in isSlider.
        viewBinding.flashButton.setOnClickListener {
            cameraUtil.toggleFlash(
                flashCard = viewBinding.flashCard,
                flashToggle = viewBinding.flashButton,
                isSlider = false
            )
        }
        viewBinding.galleryButton.setOnClickListener { pickQrImage() }
        // Shown only when the device has both lenses: the other one is bound instead.
        viewBinding.ivSwitchCamera.setOnClickListener {
            cameraUtil.isActive = !cameraUtil.isActive
            cameraUtil.bindCamera()
        }
        viewBinding.flashCard.setOnClickListener {
            cameraUtil.toggleFlash(
                flashCard = viewBinding.flashCard,
                flashToggle = viewBinding.flashButton,
                isSlider = true
            )
        }
    }

    fun pickQrImage() {
        // Without the permission, the request result goes to ScanResultListener instead of opening
        // the picker.
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            launchGallery()
        }
    }

    private fun launchGallery() {
        val uri = Uri.parse(Environment.DIRECTORY_DCIM)
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            setDataAndType(uri, "image/*")
        }
        galleryLauncher.launch(intent)
    }

    /**
     * A null value finishes with RESULT_CANCELED and no intent. A value such as abc finishes with
     * RESULT_OK and data = abc.
     */
    fun finishWithResult(data: String?) {
        val intent = data?.let { Intent().apply { putExtra("data", it) } }
        setResult(if (data != null) RESULT_OK else RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Decodes the image at this Uri and passes the first code's text to onResult. It shows the
     * invalid-code dialog when nothing readable is found, and hands scan failures to
     * GalleryQrHandler.
     */
    fun Uri.processQRCode(onResult: (String) -> Unit) {
        // fromFilePath reads the image through the content resolver; a Uri that can't be opened or
        // decoded shows the reading error before any scan runs.
        val image = try {
            InputImage.fromFilePath(this@ScanQRActivity, this)
        } catch (e: IOException) {
            showToast(false, getString(R.string.message_error_reading_qr_image), type = 4)
            return
        }
        BarcodeScanning.getClient().process(image)
            .addOnSuccessListener { barcodes: List<Barcode> ->
                with(barcodes) {
                    // Only the first detected barcode counts: with two codes found, the first
                    // one's text is returned and the second is ignored. The check also makes the
                    // !! below safe to reach.
                    if (isNotEmpty() && !firstOrNull()?.rawValue.isNullOrEmpty()) {
                        onResult(firstOrNull()?.rawValue!!)
                    } else {
                        invalidQrDialog.value.show()
                    }
                }
            }.addOnFailureListener(GalleryQrHandler(this@ScanQRActivity))
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
        // Binding on every resume restores the camera after onPause has stopped its executor.
        cameraUtil.bindCamera()
    }

    override fun onPause() {
        IronSource.onPause(this)
        // shutdownNow interrupts running camera tasks and discards queued ones.
        cameraUtil.cameraExecutor.shutdownNow()
        super.onPause()
    }

    val cameraUtil: CameraUtil get() {
        return cameraUtilLazy.value
    }
    val viewBinding: ScanBinding get() {
        return bindingLazy.value
    }
}
