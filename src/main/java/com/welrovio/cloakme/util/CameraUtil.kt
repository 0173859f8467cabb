/*
 * Drives a CameraX preview for a scanning screen. The camera provider arrives asynchronously, and
 * its listener runs on the main thread. The listener picks the back or front lens from
 * selectedIndex and builds a Preview at the aspect ratio nearest the window. It binds the Preview
 * to the activity's lifecycle and reports each failure as text through the callbacks. The
 * provider, selector and bound camera stay in fields, so the lens checks return false until a bind
 * has run. toggleFlash keeps the flash views in step with isTorchOn.
 */
package com.welrovio.cloakme.util

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.util.DisplayMetrics
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.internal.CameraUseCaseAdapter
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.google.android.material.card.MaterialCardView
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.ScanQRActivity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import androidx.camera.core.Camera
import unnamed.FlashToggleListener
import unnamed.TaskRunnable

/**
 * Binding errors reach onErrorCallback as string-resource text; a missing lens reaches
 * onMessageCallback instead.
 */
class CameraUtil(val activity: AppCompatActivity,
                 val previewView: PreviewView,
                 val onErrorCallback: ((String) -> Unit),
                 val onCheckCamera: ((Boolean) -> Unit),
                 val onCheckFlash: ((Boolean) -> Unit),
                 val onMessageCallback: ((String) -> Unit)) {

    /**
     * One worker thread is created with each instance.
     */
    val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Null until a bind listener has run; both lens checks return false while it is null.
     */
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * Left at its previous value when the chosen lens is missing, because the listener returns
     * before the assignment.
     */
    var cameraSelector: CameraSelector? = null
    /** The bound camera, whose torch the flash controls switch. */
    var camera: Camera? = null
    /**
     * 0 selects the back camera and any other value selects the front one, so the starting value 1
     * means front.
     */
    var selectedIndex = 1
    /**
     * Becomes true only after bindToLifecycle succeeds.
     */
    private var isBound = false
    /** While set (a scan result is being shown), the analyzer passes no decoded text on. */
    var scanPaused = false
    var isActive = true

    companion object {
        /**
         * JvmField exposes it to Java as a plain static field; its value 0 picks the back camera.
         */
        @JvmField
        val defaultIndex = 0
    }

    /** The scan screen's form: its callbacks are the screen's function references. */
    constructor(
        context: Context,
        previewView: PreviewView,
        errorFun: (String) -> Any?,
        checkCameraFun: (Boolean) -> Any?,
        checkFlashFun: (Boolean) -> Any?,
        messageFun: (String) -> Any?
    ) : this(
        context as AppCompatActivity, previewView, { errorFun(it) }, { checkCameraFun(it) }, { checkFlashFun(it) },
        { messageFun(it) }
    )

    /**
     * toggleFlash compares the requested state with this and then copies it into both flash views.
     */
    var isTorchOn = false

    /**
     * Java sees the getter as aspectRatio(); each read measures the current window again.
     */
    @get:JvmName("aspectRatio")
    val aspectRatioIndex: Int
        get() = getAspectRatioIndex()

    private fun getAspectRatioIndex(): Int {
        val metrics = DisplayMetrics().also {
            val bounds = activity.windowManager.currentWindowMetrics.bounds

            it.widthPixels = bounds.width()
            it.heightPixels = bounds.height()
        }

        // Long side over short side, so orientation does not matter; for example, 1080×2400 gives
        // 2.22.
        val previewRatio = max(metrics.widthPixels, metrics.heightPixels).toDouble() /
            min(metrics.widthPixels, metrics.heightPixels)

        // 2.22 is 0.89 from 4:3 but 0.44 from 16:9, so 16:9 is chosen; a 1200×1600 window gives
        // exactly 1.33 and 4:3. Equal distances go to 4:3.
        return if (abs(previewRatio - 4.0 / 3.0)
            <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    fun isFrontCameraAvailable(): Boolean {
        // run only executes with a provider, and the return inside it leaves
        // isFrontCameraAvailable itself.
        cameraProvider?.run {
            try {
                val selector = CameraSelector.DEFAULT_FRONT_CAMERA

                // The provider tells whether a camera of this lens exists.
                if (!hasCamera(selector)) return false

                return true
            } catch (e: IllegalArgumentException) {
                // There's no front camera
            }
        }

        return false
    }

    fun isBackCameraAvailable(): Boolean {
        // Same checks as isFrontCameraAvailable, for the back lens.
        cameraProvider?.run {
            try {
                val selector = CameraSelector.DEFAULT_BACK_CAMERA

                if (!hasCamera(selector)) return false

                return true
            } catch (e: IllegalArgumentException) {
                // There's no back camera
            }
        }

        return false
    }

    fun bindPreview() {
        // getInstance gives a future; its listener runs on the main executor once the provider is
        // ready.
        ProcessCameraProvider.getInstance(activity).also { future ->
            val listener = ContextCompat.getMainExecutor(activity)

            future.addListener({
                cameraProvider = future.get()
                // The lens comes from selectedIndex at the moment the listener runs, not when
                // bindPreview was called.
                cameraSelector = when (selectedIndex) {
                    0 -> {
                        if (isBackCameraAvailable()) {
                            CameraSelector.DEFAULT_BACK_CAMERA
                        } else {
                            // The message is sent and nothing is bound; the provider field has
                            // still been updated.
                            onMessageCallback.invoke(activity.getString(R.string.msg_process_error))

                            return@addListener
                        }
                    }
                    else -> {
                        if (isFrontCameraAvailable()) {
                            CameraSelector.DEFAULT_FRONT_CAMERA
                        } else {
                            onMessageCallback.invoke(activity.getString(R.string.msg_process_error))

                            return@addListener
                        }
                    }
                }

                val preview = Preview.Builder().also {
                    // The target ratio is worked out again at bind time from the window's current
                    // size.
                    it.setTargetAspectRatio(getAspectRatioIndex())
                }.build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }

                cameraProvider?.run {
                    try {
                        // cameraSelector was assigned just above on this path. The returned Camera
                        // is kept so its torch can be switched later.
                        camera = bindToLifecycle(
                            activity,
                            cameraSelector!!,
                            preview)

                        isBound = true
                    } catch (e: Exception) {
                        // Each known exception type maps to its own message; only unknown ones
                        // also print a stack trace.
                        when (e) {
                            is CameraAccessException -> {
                                val error = activity.getString(R.string.err_camera_access)
                                onErrorCallback.invoke(error)
                            }

                            is CameraInfoUnavailableException -> {
                                val error = activity.getString(R.string.err_camera_info)
                                onErrorCallback.invoke(error)
                            }

                            is CameraUseCaseAdapter.CameraException -> {
                                val error = activity.getString(R.string.err_camera_warning)
                                onErrorCallback.invoke(error)
                            }

                            is IllegalArgumentException -> {
                                val error = activity.getString(R.string.err_illegal_args)
                                onErrorCallback.invoke(error)
                            }

                            is IllegalStateException -> {
                                val error = activity.getString(R.string.err_illegal_state)
                                onErrorCallback.invoke(error)
                            }

                            else -> {
                                e.printStackTrace()

                                val error = activity.getString(R.string.err_unknown)
                                onErrorCallback.invoke(error)
                            }
                        }

                        // unbindAll removes every use case bound to the process-wide provider, not
                        // just this preview.
                        unbindAll()
                    }
                }
            }, listener)
        }
    }

    /**
     * Binds the preview and the QR analysis once the camera provider is ready; TaskRunnable kind 24
     * does it on the main thread.
     */
    fun bindCamera() {
        val future = ProcessCameraProvider.getInstance(activity)
        // This method stores no fields itself. TaskRunnable gets this instance and the future, and
        // runs once the provider is ready.
        future.addListener(TaskRunnable(this, future, 24), ContextCompat.getMainExecutor(activity))
    }

    /**
     * Turns the torch on or off from the flash card (isSlider) or its switch. A tapped switch has
     * already moved, so the wanted state is read from it; a tap on the card asks for the opposite of
     * what the switch shows. FlashToggleListener switches the torch, or says that the camera has no
     * flash, and both views then show whether the torch is on.
     */
    fun toggleFlash(flashCard: MaterialCardView, flashToggle: CompoundButton, isSlider: Boolean) {
        // Example: tapping the card while the switch shows off asks for on; tapping the switch to
        // on also asks for on.
        val wanted = if (isSlider) !flashToggle.isChecked else flashToggle.isChecked
        // The cast fails unless the activity is a ScanQRActivity; nothing is called when the torch
        // already matches.
        if (wanted != isTorchOn) FlashToggleListener(activity as ScanQRActivity, 0).onClick(flashToggle)
        // If the torch did not change, for example with no flash, a switch the user moved is set
        // back.
        flashToggle.isChecked = isTorchOn
        flashCard.isChecked = isTorchOn
    }
}
