package unnamed

import android.content.ClipData
import android.content.ClipDescription
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.Surface
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.DeferrableSurface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.ContentInfoCompat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.RawImageData
import java.io.Closeable
import java.util.Collections
import java.util.concurrent.Executor

// Stand-ins for CameraX, androidx.core and zxing-android-embedded internals that the decompiled
// residue in this package uses (private there, or never emitted by the decompiler). Each keeps only
// what the residue calls.

/** CameraX's ImageReaderProxy, as the capture residue reads it. */
interface ImageQueue {
    fun acquireImage(): ImageProxy

    fun acquireImageOrNull(): ImageProxy?

    fun interface OnImageAvailableListener {
        fun onImageAvailable(queue: ImageQueue)
    }
}

/** CameraX's CaptureProcessorPipeline: post-processes captured images on its executor. */
interface ProcessorPipeline {
    val lock: Any
    var closeCompleter: CallbackToFutureAdapter.Completer<Void>?
    val executor: Executor

    fun postProcess(image: ImageProxy)
}

/** Post-processes one image of [pipeline]. */
class PipelineRunnable(private val pipeline: ProcessorPipeline, private val image: ImageProxy, private val kind: Int) : Runnable {
    override fun run() = pipeline.postProcess(image)
}

/** CameraX's YuvToJpegProcessor, as its close future sees it. */
interface JpegProcessor {
    val lock: Any
    var closeCompleter: CallbackToFutureAdapter.Completer<Void>?
}

/** CameraX's SurfaceOutputImpl, as its close future sees it. */
interface SurfaceOutputEntry {
    var closeCompleter: CallbackToFutureAdapter.Completer<Void>?
}

/** CameraX's SurfaceOutputImpl, as its close runnable sees it. */
class SurfaceOutputHolder(@JvmField val output: Closeable, @JvmField val surface: Surface, @JvmField val listener: Listener) {
    @JvmField
    val lock = Any()

    @JvmField
    var isClosed = false

    fun interface Listener {
        fun onClosed()
    }
}

/** Handles the images of a queue one at a time, under its lock. */
interface QueuedImageHandler {
    val lock: Any

    fun handleImage(queue: ImageQueue)
}

/** CameraX's record of the surfaces in use. */
object SurfaceRegistry {
    /**
     * Wrapped in a synchronized set so several threads can add and remove surfaces. Iterating it
     * still needs a lock on the set itself.
     */
    val activeSurfaces: MutableSet<DeferrableSurface> = Collections.synchronizedSet(HashSet())
}

/** The capture callbacks of a camera control, each with the executor it runs on. */
class CaptureCallbacks {
    /**
     * A plain set and map, so concurrent callers must lock around them.
     */
    val callbacks: MutableSet<CameraCaptureCallback> = HashSet()
    val callbackExecutors: MutableMap<CameraCaptureCallback, Executor> = HashMap()
    /**
     * This returns the same map, not a copy, so writes through either name are seen by both.
     */
    val executors: MutableMap<CameraCaptureCallback, Executor> get() = callbackExecutors
}

/** CameraX's Camera2CameraControlImpl, as the capture residue sees it. */
interface CaptureSessionControl {
    val captureCallbacks: CaptureCallbacks

    /** Applies the pending session config and returns its update id. */
    fun updateSessionConfig(): Long
}

/** Completes once session update [updateId] is applied, which updateSessionConfig() has done already. */
class SessionUpdateResolver(owner: CaptureSessionControl, private val updateId: Long) : CallbackToFutureAdapter.Resolver<Any?> {
    /**
     * Completes at once with null, because updateSessionConfig() has already applied the update.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        completer.set(null)
        // The returned object only labels the future in its toString. For example, update id 7
        // gives "waitForSessionUpdateId:7".
        return "waitForSessionUpdateId:$updateId"
    }
}

/** CameraX's CameraCaptureCallbackSet holder. */
interface CaptureCallbackHost {
    val callbackSet: CaptureCallbacks
}

/** camera2 interop: clears the capture request options, completing [completer]. */
class CameraRunnable(
    private val options: androidx.camera.camera2.interop.a,
    private val completer: CallbackToFutureAdapter.Completer<*>,
    private val kind: Int
) : Runnable {
    override fun run() = options.b(completer)
}

/** CameraX's surface release callback of a SurfaceView preview. */
fun interface SurfaceCallback {
    fun cancel()
}

/** appcompat's holder of the view an animator redraws. */
interface PreviewHolder

/** A capture session that can be released. */
fun interface CaptureSession {
    fun close()

    companion object {
        // Calls close on the session and nothing more, as a static entry point.
        fun release(session: CaptureSession) = session.close()
    }
}

/** androidx.core's InputContentInfoCompat with its impl readable. */
class InputContent(@JvmField val impl: Impl) {
    interface Impl {
        fun getContentUri(): Uri

        fun getDescription(): ClipDescription

        fun getLinkUri(): Uri?

        fun getInputContentInfo(): Any?

        fun requestPermission()
    }
}

/** androidx.core's ContentInfoCompat builders; ContentInfoCompat.Builder itself uses the platform one on API 31+. */
object ReceivedContent {
    /**
     * Both subclasses wrap the same ContentInfoCompat.Builder, which picks the platform path
     * itself on API 31 and above.
     */
    open class Builder(clip: ClipData, source: Int) {
        private val builder = ContentInfoCompat.Builder(clip, source)

        fun setLinkUri(uri: Uri?) {
            builder.setLinkUri(uri)
        }

        fun setExtras(extras: Bundle?) {
            builder.setExtras(extras)
        }

        fun build(): ContentInfoCompat = builder.build()
    }

    /**
     * Behaves exactly like Builder; only the type name differs.
     */
    class PlatformBuilder(clip: ClipData, source: Int) : Builder(clip, source)

    class CompatBuilder(clip: ClipData, source: Int) : Builder(clip, source)
}

/** zxing-android-embedded's BarcodeResult, as the capture residue reads it. */
class ScanResult(@JvmField val result: Result, @JvmField val frame: Frame) {
    /** The camera frame the code was read from. */
    class Frame(@JvmField val image: RawImageData, @JvmField val imageFormat: Int, @JvmField val rotation: Int)
}

/** zxing-android-embedded's CameraInstance, as its preview request sees it. */
interface CameraSession {
    val controller: CameraController
}

/** Receives one preview frame. */
fun interface FrameListener {
    fun onFrame(data: ByteArray)
}

/** zxing-android-embedded's CameraManager: the open camera and its one-shot preview callback. */
class CameraController {
    /**
     * Stays null until a camera is opened.
     */
    @JvmField
    var camera: Camera? = null

    @JvmField
    var previewing = false

    @JvmField
    val previewCallback = FramePreviewCallback()

    class FramePreviewCallback : Camera.PreviewCallback {
        @JvmField
        var listener: FrameListener? = null

        // With no listener set, the frame is dropped.
        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
            listener?.onFrame(data)
        }
    }
}
