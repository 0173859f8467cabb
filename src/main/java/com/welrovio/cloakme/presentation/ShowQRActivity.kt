package com.welrovio.cloakme.presentation

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.util.Base64
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.ironsource.mediationsdk.IronSource
import com.welrovio.cloakme.R
import com.welrovio.cloakme.util.AppUtil
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.nio.charset.StandardCharsets

import unnamed.ActivityShowQrBinding
import unnamed.ClickAction
import unnamed.ScreenClickHandler
import unnamed.MessageHelper
import unnamed.ViewUtil

class ShowQRActivity : AppCompatActivity() {

    val viewBinding by lazy { ActivityShowQrBinding.inflate(layoutInflater) }
    /**
     * Snapshot of the whole QR card; stays null when no data extra arrived or when generation
     * threw.
     */
    var qrBitmap: Bitmap? = null
    var qrSaved = false
    /** The config link the QR code holds, which the copy button copies. */
    var qrText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewBinding.btnCopy.setOnClickListener(ScreenClickHandler(this, 3))
        viewBinding.btnSave.setOnClickListener(ClickAction(this, 4))

        // Without this extra nothing is generated, and both qrText and qrBitmap stay null.
        val secretJsonText = intent.getStringExtra("data")

        if (secretJsonText != null) {
            val encrypted = AppUtil.encryptText(secretJsonText)
            // Base64.DEFAULT wraps long output with line breaks, and those breaks become part of
            // the encoded link.
            val encoded = Base64.encodeToString(encrypted.toByteArray(StandardCharsets.UTF_8), Base64.DEFAULT)
            val text = "cme://$encoded"
            // Set before the try block, so the link is still available to copy even if drawing the
            // QR code fails.
            qrText = text
            try {
                // At density 3.0, dpToPx(330) is 990 px and the 42 dp logo becomes 126 px.
                val pixelSize = dpToPx(330)
                val logoDrawable = ContextCompat.getDrawable(this, R.drawable.ic_logo_full_new)
                val logoBitmap =
                    if (logoDrawable != null) ViewUtil.drawableToBitmap(logoDrawable,
                        dpToPx(42), dpToPx(42))
                    else null
                val writer = MultiFormatWriter()
                val matrix = writer.encode(text, BarcodeFormat.QR_CODE, pixelSize, pixelSize)
                val encoder = BarcodeEncoder()
                var bitmap = encoder.createBitmap(matrix)
                if (logoBitmap != null) {
                    val w = logoBitmap.width
                    val h = logoBitmap.height
                    // Centres the logo: for a 990 px code and a 126 px logo, left = 495 - 63 =
                    // 432.
                    val left = bitmap.width * 0.5 - w * 0.5
                    val top = bitmap.height * 0.5 - h * 0.5
                    val canvas = Canvas(bitmap)
                    canvas.drawBitmap(bitmap, Matrix(), null)
                    canvas.drawBitmap(logoBitmap, left.toFloat(), top.toFloat(), null)
                }
                viewBinding.ivQr.setImageBitmap(bitmap)

                // Render the QR card into a bitmap.
                val measuredQrCard = viewBinding.cvQr
                // In onCreate the card has not been laid out yet, so it is measured with
                // UNSPECIFIED specs and laid out at its measured size before it is drawn.
                measuredQrCard.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                bitmap = Bitmap.createBitmap(measuredQrCard.measuredWidth,
                    measuredQrCard.measuredHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                measuredQrCard.layout(0, 0, measuredQrCard.measuredWidth,
                    measuredQrCard.measuredHeight)
                measuredQrCard.draw(canvas)
                qrBitmap = bitmap

            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception during encoding or drawing leaves qrBitmap null and shows the
                // unable-to-generate message.
                MessageHelper.showMessage(this, false, getString(R.string.message_unable_to_generate_qr), 0, 4, 4)
            }
        }

    }

    /**
     * Uses the system display density rather than the activity's, and truncates the product, so 42
     * dp at density 2.625 gives 110 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    override fun onPause() {
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
