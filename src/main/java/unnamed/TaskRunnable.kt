/*
 * Carries one deferred action as a Runnable. The integer kind picks a branch in run, which casts
 * target and payload to the types that branch expects and then performs one step. Each kind must
 * therefore be paired with matching objects, or the cast throws ClassCastException. The branches
 * cover camera capture callbacks and session updates, surface requests, audio and video renderer
 * event forwarding, performance gauge readings, and camera binding for CameraUtil. They also cover
 * turning a barcode scan into a result Intent, a single preview frame callback, and a connect
 * timeout.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.util.Log
import android.view.Surface

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Logger
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.ImageAnalysisConfig
import androidx.camera.core.impl.ImageOutputConfig
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.perf.session.gauges.CpuGaugeCollector
import com.google.firebase.perf.session.gauges.MemoryGaugeCollector
import com.google.firebase.perf.util.Timer
import com.google.zxing.ResultMetadataType
import com.welrovio.cloakme.util.CameraUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import com.welrovio.cloakme.R

// Runs one of several deferred actions, chosen by [kind], on [target] with [payload].
class TaskRunnable(val target: Any?, val payload: Any?, val kind: Int) : Runnable {
  /**
   * The callback becomes payload and the object becomes target, which is why kind 0 casts
   * payload to CameraCaptureCallback.
   */
  constructor(callback: CameraCaptureCallback?, target: Any?, kind: Int): this(target, callback, kind)


  override fun run() {
    // Kinds 2, 3, 8, 9 and 11 to 14, like any other unlisted value, fall to the else branch and
    // are handled as a connect timeout.
    when(kind) {
      0 -> {
        val owner = target as CaptureSessionControl
        val arg = payload as CameraCaptureCallback

        val callbackSet = owner.captureCallbacks
        // The callback is removed from both callbacks and callbackExecutors, so neither collection
        // keeps an entry for it.
        callbackSet.callbacks.remove(arg)
        callbackSet.callbackExecutors.remove(arg)
      }
      1 -> {
        val owner = target as CaptureSessionControl

        val arg = payload as CallbackToFutureAdapter.Completer<Any?>

        // The id from updateSessionConfig is handed to SessionUpdateResolver to build a future.
        // Futures.propagate then completes arg with that future's result or failure.
        val updateId = owner.updateSessionConfig()
        Futures.propagate(CallbackToFutureAdapter.getFuture(SessionUpdateResolver(owner, updateId)), arg)
      }
      4 -> {
        val owner = target as androidx.camera.camera2.internal.b
        val arg = payload as String

        owner.r("Use case " + arg + " INACTIVE", null)
        owner.a_3.g(arg)
        owner.I()
      }

      5 -> {
        val owner = target as androidx.camera.camera2.internal.b
        val arg = payload as List<*>

        try {
          owner.F(arg)
        } finally {
          // The finally makes owner.h.j() run even when F throws.
          owner.h.j()
        }
      }

      6 -> {
        val owner = target as androidx.camera.camera2.internal.compat.g.a
        val arg = payload as String

        owner.b.onCameraUnavailable(arg)
      }

      7 -> {
        (target as androidx.camera.camera2.interop.a).b(payload as CallbackToFutureAdapter.Completer<*>)
      }

      10 -> {
        val owner = target as androidx.camera.view.d
        val arg = payload as SurfaceRequest

        val callback = owner.f
        callback.a()
        callback.b = arg
        val size = arg.resolution
        callback.a = size
        callback.d = false
        // When callback.b() returns false, the SurfaceView holder is set to the requested
        // resolution, for example 1280x720, and the code waits for a new surface.
        if (!callback.b()) {
          Logger.d("SurfaceViewImpl", "Wait for new Surface creation.")
          val surfaceView = callback.`this$0`.e
          val holder = surfaceView.getHolder()
          holder.setFixedSize(size.getWidth(), size.getHeight())
        }
      }

      15 -> {
        val owner = target as AudioRendererEventListener.EventDispatcher
        val arg = payload as String

        // Kinds 15 to 20 each hand arg unchanged to one method on owner.b.
        val sdkInt = Util.a
        owner.b.x(arg)
      }

      16 -> {
        val owner = target as AudioRendererEventListener.EventDispatcher
        val arg = payload as DecoderCounters
        // Entering and leaving arg's monitor waits until no other thread holds it, before the
        // counters are passed on.
        synchronized(arg) {}
        val sdkInt = Util.a
        owner.b.n(arg)
      }

      17 -> {
        val owner = target as AudioRendererEventListener.EventDispatcher
        val arg = payload as Exception

        val sdkInt = Util.a
        owner.b.I(arg)
      }

      18 -> {
        val owner = target as VideoRendererEventListener.EventDispatcher
        val arg = payload as DecoderCounters
        synchronized(arg) {}
        val sdkInt = Util.a
        owner.b.L(arg)
      }

      19 -> {
        val owner = target as VideoRendererEventListener.EventDispatcher
        val arg = payload as String

        val sdkInt = Util.a
        owner.b.o(arg)
      }

      20 -> {
        val owner = target as VideoRendererEventListener.EventDispatcher
        val arg = payload as Exception

        val sdkInt = Util.a
        owner.b.J(arg)
      }

      21 -> {
        val owner = target as SphericalGLSurfaceView
        val arg = payload as SurfaceTexture

        // The previous texture and surface are kept so they can be released after the new ones are
        // in place.
        val oldTexture = owner.g
        val oldSurface = owner.h

        val surface = Surface(arg)
        owner.g = arg
        owner.h = surface

        // Every listener in a receives the new surface before the old texture and surface are
        // released. The null checks skip releasing when none was set.
        for (listener in owner.a) {
          listener.u(surface)
        }

        if (oldTexture != null) {
          oldTexture.release()
        }
        if (oldSurface != null) {
          oldSurface.release()
        }
      }

      22 -> {
        val owner = target as CpuGaugeCollector
        val arg = payload as Timer

        val logger = CpuGaugeCollector.g
        // A null result from b(arg) adds nothing to a.
        val cpuMetricReading = owner.b(arg)
        if (cpuMetricReading != null) {
          owner.a.add(cpuMetricReading)
        }
      }

      23 -> {
        val owner = target as MemoryGaugeCollector
        val arg = payload as Timer

        val logger = MemoryGaugeCollector.f
        val androidMemoryReading = owner.b(arg)
        if (androidMemoryReading != null) {
          owner.b.add(androidMemoryReading)
        }
      }

      24 -> {
        val target = target as CameraUtil
        val payload = payload as ListenableFuture<*>
        // get() blocks until the provider future completes. A failure escapes run, because this
        // line is outside the try below.
        target.cameraProvider = payload.get() as ProcessCameraProvider?
        target.onCheckCamera.invoke(
          target.isFrontCameraAvailable() && target.isBackCameraAvailable()
        )
        // Back is chosen when it exists and isActive is true, front when it exists and isActive is
        // false. Example: isActive true with only a front camera reports the no usable camera
        // message.
        target.selectedIndex =
          if ((target.isBackCameraAvailable() && target.isActive))
            CameraSelector.LENS_FACING_BACK
          else
            if ((target.isFrontCameraAvailable() && !target.isActive))
              CameraSelector.LENS_FACING_FRONT
            else {
              target.onMessageCallback.invoke(target.activity.getString(R.string.message_no_usable_camera))
              // Returning here skips unbindAll, so any use cases already bound stay bound.
              return
            }
        val builder: CameraSelector.Builder = CameraSelector.Builder()
        builder.requireLensFacing(target.selectedIndex)
        target.cameraSelector = builder.build()

        val builder2: Preview.Builder = Preview.Builder()
        val aspectRatioIndex = target.aspectRatioIndex
        val previewConfig = builder2.mutableConfig
        previewConfig.insertOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO, aspectRatioIndex)
        val display =  target.previewView.getDisplay()
        // getDisplay returns null while previewView is not attached to a window, and rotation 0 is
        // used then.
        val rotation = if (display != null) display.getRotation() else 0
        previewConfig.insertOption(ImageOutputConfig.OPTION_TARGET_ROTATION, rotation)
        // The target rotation and the app target rotation get the same value.
        builder2.mutableConfig.insertOption(ImageOutputConfig.OPTION_APP_TARGET_ROTATION, rotation)
        val preview: Preview = builder2.build()
        val onErrorCallback = target.onErrorCallback


        val builder3 = ImageAnalysis.Builder()
        val aspectRatioIndex2 = target.aspectRatioIndex
        val analysisConfig = builder3.mutableConfig
        analysisConfig.insertOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO, aspectRatioIndex2)
        val display2 = target.previewView.getDisplay()
        val rotation2 = if (display2 != null) display2.getRotation() else 0
        analysisConfig.insertOption(ImageOutputConfig.OPTION_TARGET_ROTATION, rotation2)
        // With keep only latest, the analyzer gets the newest frame, and older frames are dropped
        // when it falls behind.
        analysisConfig.insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        analysisConfig.insertOption(ImageAnalysisConfig.OPTION_IMAGE_QUEUE_DEPTH, 10)
        var aspectRatio: Any? = null
        try {
          // A missing option makes retrieveOption throw IllegalArgumentException, which leaves the
          // value null.
          aspectRatio = analysisConfig.retrieveOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO)
        } catch (ignored: IllegalArgumentException) {
        }
        var resolution: Any? = null
        if (aspectRatio != null) {
          try {
            // This throws only if a target resolution sits alongside the aspect ratio. None is
            // inserted above, so the lookup is expected to fail and leave resolution null.
            resolution = analysisConfig.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION)
          } catch (ignored: IllegalArgumentException) {
          }

          if (resolution != null) {
            throw IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.")
          }

        }
        val imageAnalysis: ImageAnalysis = builder3.build()

        val executor = target.cameraExecutor
        // The analyzer reports through a CameraNotifier built from target and its error callback.
        val analyzer = BarcodeAnalyzer(CameraNotifier(target, onErrorCallback))

        // Each frame reaches the analyzer on the camera's own executor.
        imageAnalysis.setAnalyzer(executor, AnalyzerAdapter(analyzer))

        try {
          // Unbinding first leaves the provider holding only this preview and analysis pair. A
          // null provider skips both calls and leaves camera null.
          target.cameraProvider?.unbindAll()

          // cameraSelector is non-null here because it was assigned just above.
          val camera = target.cameraProvider?.bindToLifecycle(target.activity, target.cameraSelector!!, preview, imageAnalysis)
          target.camera = camera

          // Comparing with true makes a null camera or null cameraInfo report no flash.
          target.onCheckFlash.invoke(camera?.cameraInfo?.hasFlashUnit() == true)

          // The surface provider is attached only after binding succeeds.
          preview.setSurfaceProvider(target.previewView.getSurfaceProvider())

        } catch (ex: Exception) {
          ex.printStackTrace()
          // Any exception from unbinding or binding is printed and reported as a start failure.
          target.onMessageCallback.invoke(target.activity.getString(R.string.message_start_camera_failed))
        }
      }
      25 -> {
        val target = target as com.journeyapps.barcodescanner.b.a
        val payload = payload as ScanResult

        val barcodeView = target.`this$0`
        val value = payload.result
        var imagePath: String? = null
        // When barcodeView.d is true, the scanned frame is also saved as a JPEG and its path is
        // added to the result.
        if (barcodeView.d) {
          val frame = payload.frame
          val image = frame.image
          val rect = Rect(0, 0, image.width, image.height)
          val yuvSource = frame.image
          val yuvImage = YuvImage(yuvSource.data, frame.imageFormat, yuvSource.width, yuvSource.height, null)
          val byteArrayOutputStream = ByteArrayOutputStream()
          // The full frame, bounded by rect, is compressed to JPEG at quality 90.
          yuvImage.compressToJpeg(rect, 90, byteArrayOutputStream)
          val toByteArray = byteArrayOutputStream.toByteArray()
          val options = BitmapFactory.Options()
          // A sample size of 2 halves each side, so 1920x1080 decodes to 960x540.
          options.inSampleSize = 2
          var decodeByteArray = BitmapFactory.decodeByteArray(toByteArray, 0, toByteArray.size, options)
          // A rotation of 90, for example, turns 960x540 into 540x960.
          if (frame.rotation != 0) {
            val matrix = Matrix()
            matrix.postRotate(frame.rotation.toFloat())
            decodeByteArray = Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.width, decodeByteArray.height, matrix, false)
          }
          try {
            // The file is created in the cache directory of barcodeView.a and written at quality
            // 100.
            val file = File.createTempFile("barcodeimage", ".jpg", barcodeView.a.cacheDir)
            val fileOutputStream = FileOutputStream(file)
            decodeByteArray.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.close()
            imagePath = file.absolutePath
          } catch (e2: IOException) {
            // On IOException imagePath stays null, so no image path extra is added.
            Log.w("b", "Unable to create temporary file and store bitmap! $e2")
          }
        }
        val intent = Intent("com.google.zxing.client.android.SCAN")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        intent.putExtra("SCAN_RESULT", value.text)
        intent.putExtra("SCAN_RESULT_FORMAT", value.barcodeFormat.toString())
        val rawBytes = value.rawBytes
        // Raw bytes are added only when present and non-empty.
        if (rawBytes != null && rawBytes.size > 0) {
          intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
        }
        val metadata = value.resultMetadata
        if (metadata != null) {
          val key = ResultMetadataType.UPC_EAN_EXTENSION
          if (metadata.containsKey(key)) {
            intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata[key].toString())
          }
          val number = metadata[ResultMetadataType.ORIENTATION] as Number?
          if (number != null) {
            intent.putExtra("SCAN_RESULT_ORIENTATION", number.toInt())
          }
          val ecl = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
          if (ecl != null) {
            intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecl)
          }
          // Segments are numbered from 0, so two segments become SCAN_RESULT_BYTE_SEGMENTS_0 and
          // SCAN_RESULT_BYTE_SEGMENTS_1.
          val iterable = metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
          if (iterable != null) {
            var i = 0
            for (next in iterable) {
              intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", next)
              i++
            }
          }
        }
        if (imagePath != null) {
          intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath)
        }
        // The result is set as RESULT_OK before barcodeView.a() is called.
        barcodeView.a.setResult(Activity.RESULT_OK, intent)
        barcodeView.a()
      }

      26 -> {
        val owner = target as CameraSession
        val arg = payload as FrameListener

        val controller = owner.controller
        val camera = controller.camera
        if (camera != null) {
          // Nothing happens unless a camera exists and previewing is true. The listener is set on
          // the shared callback before the callback is registered, so the frame goes to arg.
          if (controller.previewing) {
            val callback: CameraController.FramePreviewCallback = controller.previewCallback
            callback.listener = arg
            camera.setOneShotPreviewCallback(callback)
          }
        }
      }

      else -> {
        val owner = target as ConnectionTask
        val arg = payload as ConnectState

        val defaults = ConnectionTask.DEFAULTS
        // Holding arg's lock makes the finished check and the timedOut update one step relative to
        // other code that locks arg. An already finished connect is left alone.
        synchronized(arg) {
          if (!arg.finished) {
            arg.timedOut = true
            owner.fail(SocketTimeoutException("The connect timeout expired"))
          }
        }
      }
    }
  }
}
