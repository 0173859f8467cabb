package com.welrovio.cloakme.util

import android.hardware.camera2.CameraAccessException
import android.util.DisplayMetrics

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.internal.CameraUseCaseAdapter
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.welrovio.cloakme.R

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import unnamed.BoundCamera

/**
 * Binds a camera preview to the activity's lifecycle. Failures and messages are reported through
 * the passed callbacks instead of being thrown.
 */
class CameraUtil(private val activity: AppCompatActivity,
                 private val previewView: PreviewView,
                 private val errorFun: ((String) -> Unit),
                 private val permissionFun: ((Boolean) -> Unit),
                 private val lensFacingFun: ((Boolean) -> Unit),
                 private val messageFun: ((String) -> Unit)) {

    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraSelector: CameraSelector? = null
    private var cameraInfo: BoundCamera? = null
    /**
     * Index 0 picks the back camera. Any other value, including this start value of 1, picks the
     * front camera.
     */
    private var selectedIndex = 1
    private var isBound = false
    private var isCameraReady = false
    var isActive = true

    companion object {
        @JvmField
        val defaultIndex = 0
    }

    private fun getAspectRatioIndex(): Int {
        val metrics = DisplayMetrics().also {
            val bounds = activity.windowManager.currentWindowMetrics.bounds

            it.widthPixels = bounds.width()
            it.heightPixels = bounds.height()
        }

        // This is the long side over the short side, so orientation does not matter. For example,
        // 2400x1080 gives 2.22, which is nearer 16:9 (1.78) than 4:3 (1.33).
        val previewRatio = max(metrics.widthPixels, metrics.heightPixels).toDouble() /
            min(metrics.widthPixels, metrics.heightPixels)

        // A tie between the two ratios picks 4:3.
        return if (abs(previewRatio - 4.0 / 3.0)
            <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    private fun isFrontCameraAvailable(): Boolean {
        cameraProvider?.run {
            try {
                val selector = CameraSelector.c

                // Filtering throws IllegalArgumentException when no camera matches, so reaching
                // return means the lens exists.
                selector.d(e.a.a())

                return true
            } catch (e: IllegalArgumentException) {
                // There's no front camera
            }
        }

        return false
    }

    /**
     * Returns false when the provider is not yet set.
     */
    private fun isBackCameraAvailable(): Boolean {
        cameraProvider?.run {
            try {
                val selector = CameraSelector.b

                selector.d(e.a.a())

                return true
            } catch (e: IllegalArgumentException) {
                // There's no back camera
            }
        }

        return false
    }

    fun bindCamera() {
        ProcessCameraProvider.getInstance(activity).also { future ->
            val listener = ContextCompat.getMainExecutor(activity)

            // The listener runs on the main executor because CameraX binding must happen on the
            // main thread.
            future.addListener({
                cameraProvider = future.get()
                cameraSelector = when (selectedIndex) {
                    0 -> {
                        if (isBackCameraAvailable()) {
                            CameraSelector.b
                        } else {
                            // A missing lens only shows a message. Nothing is bound and isBound
                            // keeps its value.
                            messageFun.invoke(activity.getString(R.string.msg_process_error))

                            return@addListener
                        }
                    }
                    else -> {
                        if (isFrontCameraAvailable()) {
                            CameraSelector.c
                        } else {
                            messageFun.invoke(activity.getString(R.string.msg_process_error))

                            return@addListener
                        }
                    }
                }

                val preview = Preview.Builder().also {
                    it.setTargetAspectRatio(getAspectRatioIndex())
                }.build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }

                cameraProvider?.run {
                    try {
                        // Binding to the activity lets CameraX open and close the camera with its
                        // lifecycle.
                        cameraInfo = bindToLifecycle(
                            activity,
                            cameraSelector!!,
                            preview)

                        isBound = true
                    } catch (e: Exception) {
                        when (e) {
                            is CameraAccessException -> {
                                val error = activity.getString(R.string.err_camera_access)
                                errorFun.invoke(error)
                            }

                            is CameraInfoUnavailableException -> {
                                val error = activity.getString(R.string.err_camera_info)
                                errorFun.invoke(error)
                            }

                            is CameraUseCaseAdapter.CameraException -> {
                                val error = activity.getString(R.string.err_camera_warning)
                                errorFun.invoke(error)
                            }

                            is IllegalArgumentException -> {
                                val error = activity.getString(R.string.err_illegal_args)
                                errorFun.invoke(error)
                            }

                            is IllegalStateException -> {
                                val error = activity.getString(R.string.err_illegal_state)
                                errorFun.invoke(error)
                            }

                            else -> {
                                e.printStackTrace()

                                val error = activity.getString(R.string.err_unknown)
                                errorFun.invoke(error)
                            }
                        }

                        // After any failure every use case on the provider is unbound, so no
                        // half-bound state remains.
                        unbindAll()
                    }
                }
            }, listener)
        }
    }
}
