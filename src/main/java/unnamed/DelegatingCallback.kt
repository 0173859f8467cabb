/*
 * Routes many unrelated library callbacks through one class. The constructor keeps an untyped
 * target and an id, and each method casts target to the type it expects, so a caller must pair
 * each id with a target of the matching type or the cast throws ClassCastException. Close and
 * options calls on camera objects hand a future completer to the target. The Volley listeners
 * drive a starting activity and a home activity, and the other methods forward to download,
 * subtitle, transport, tab, log, input-content and remote-config objects. No state is shared
 * between calls beyond the two constructor values.
 */
package unnamed

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.Logger
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.fragment.app.Fragment
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.decoder.OutputBuffer
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.offline.Downloader
import com.google.android.exoplayer2.offline.ProgressiveDownloader
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder
import com.google.android.exoplayer2.text.SubtitleOutputBuffer
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.presentation.home.LogFragment
import com.welrovio.cloakme.util.AppUtil
import com.welrovio.cloakme.util.UpdateUtil
import java.security.GeneralSecurityException
import java.util.concurrent.RejectedExecutionException
import org.json.JSONException
import org.json.JSONObject

/**
 * Only attachCompleter, execute and onImageAvailable branch on id. Every other method ignores id
 * and relies on target alone.
 */
@Suppress("UNCHECKED_CAST")
class DelegatingCallback(
    val target: Any?,
    val id: Int,
) :
    OnSuccessListener<Any?>,
    SuccessContinuation<Any?, Any?>, Response.Listener<Any?>,
    TabLayoutMediator.TabConfigurationStrategy, Response.ErrorListener, ValueListener,
    OnFailureListener, ImageQueue.OnImageAvailableListener {

    /**
     * Acts as a future-adapter attach step. It passes the completer on so the target can finish
     * the future later, and returns a string that serves as the future's debug tag. Ids 4, 7 and 9
     * store the completer under the target's own lock, so a concurrent close sees it. Any id not
     * listed falls to the SurfaceOutputEntry case.
     */
    fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return when (id) {
            3 -> {
                val options = target as androidx.camera.camera2.interop.a
                // Id 3 does not store the completer. It gives it to a CameraRunnable with tag 7,
                // which is posted through the options object's d.execute.
                options.d.execute(CameraRunnable(options, completer, 7))
                "clearCaptureRequestOptions"
            }
            4 -> {
                val pipeline = target as ProcessorPipeline
                synchronized(pipeline.lock) {
                    pipeline.closeCompleter = completer as CallbackToFutureAdapter.Completer<Void>
                    "CaptureProcessorPipeline-close"
                }
            }
            7 -> {
                val reader = target as androidx.camera.core.o
                synchronized(reader.a) {
                    reader.k = completer as CallbackToFutureAdapter.Completer<Void>
                    "ProcessingImageReader-close"
                }
            }
            9 -> {
                val processor = target as JpegProcessor
                synchronized(processor.lock) {
                    processor.closeCompleter = completer as CallbackToFutureAdapter.Completer<Void>
                    "YuvToJpegProcessor-close"
                }
            }
            else -> {
                (target as SurfaceOutputEntry).closeCompleter = completer as CallbackToFutureAdapter.Completer<Void>
                "SurfaceOutputImpl close future complete"
            }
        }
    }

    /**
     * Turns cached byte counts into a percentage. With contentLength 2000 and bytesCached 500 it
     * reports 25.0. If no listener is set, nothing is reported.
     */
    fun onProgress(contentLength: Long, bytesCached: Long, newlyCachedBytes: Long) {
        val listener: Downloader.ProgressListener? = (target as ProgressiveDownloader).b
        if (listener != null) {
            // An unset or zero length reports C.PERCENTAGE_UNSET rather than dividing by zero.
            val percentDownloaded = if (contentLength != C.LENGTH_UNSET.toLong() && contentLength != 0L) bytesCached * 100f / contentLength else C.PERCENTAGE_UNSET.toFloat()
            listener.onProgress(contentLength, bytesCached, percentDownloaded)
        }
    }

    fun releaseOutputBuffer(outputBuffer: OutputBuffer) {
        val decoder = target as SimpleSubtitleDecoder
        val subtitleOutputBuffer: SubtitleOutputBuffer = outputBuffer as SubtitleOutputBuffer
        // The array store, the post-increment of h and the call to i() share one synchronized
        // block. This keeps the array and its counter in step for any other code that locks b.
        synchronized(decoder.b) {
            subtitleOutputBuffer.k()
            decoder.f[decoder.h++] = subtitleOutputBuffer
            decoder.i()
        }
    }

    /**
     * Handles the resource reply. A null body shows the retrieval error message and dialog. A body
     * that fails to decrypt, or decrypts to empty text, shows the invalid-response dialog. Valid
     * JSON is applied, the date is stored and the activity is recreated.
     */
    override fun onResponse(response: Any?) {
        val activity = target as StartingActivity
        val data = response as String?
        activity.hideLoading()
        // A blocked activity finishes through MessageHelper, and the throw then makes sure nothing
        // below runs.
        if (activity.isBlocked) {
            MessageHelper.finishAndExit(activity)
            throw NullPointerException()
        }
        if (data != null) {
            var decrypted = ""
            try {
                // A GeneralSecurityException leaves decrypted empty, which routes to the
                // invalid-response dialog below.
                decrypted = AppUtil.decrypt(data)
            } catch (e: GeneralSecurityException) {
            }
            if (decrypted.length > 0) {
                try {
                    UpdateUtil.applyUpdate(activity, JSONObject(decrypted))
                    // The date is stored only after applyUpdate returns, so a JSONException from
                    // parsing or applying leaves the previous date in place.
                    activity.storage.putLong("lastDateResourcesUpdate", AppUtil.getTodayDate().toLong())
                    activity.recreate()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    activity.invalidResponseDialogLazy.value.show()
                }
            } else {
                activity.invalidResponseDialogLazy.value.show()
            }
        } else {
            val message = activity.getString(R.string.message_error_retrieving_data)
            MessageHelper.showMessage(activity, false, message, 0, 4, 4)
            activity.resourcesErrorDialogLazy.value.show()
        }
    }

    /**
     * Id 12 returns the metrics store's c() result. Any other id calls initializer.c.a with 1 for
     * every TransportContext from initializer.b.B() and returns null.
     */
    fun execute(): Any? {
        when (id) {
            12 -> return (target as ClientHealthMetricsStore).c()
            else -> {
                val initializer = target as WorkInitializer
                for (context: TransportContext in initializer.b.B()) {
                    initializer.c.a(context, 1)
                }
                return null
            }
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val tabNames = target as Array<String>
        // The position indexes the array directly, so the array needs an entry for every tab or it
        // throws ArrayIndexOutOfBoundsException.
        tab.setText(tabNames[position])
    }

    override fun onImageAvailable(queue: ImageQueue) {
        when (id) {
            0 -> {
                val pipeline = target as ProcessorPipeline
                val image = queue.acquireImage()
                try {
                    pipeline.executor.execute(PipelineRunnable(pipeline, image, 0))
                } catch (e: RejectedExecutionException) {
                    Logger.w(
                        "CaptureProcessorPipeline",
                        "The executor for post-processing might have been shutting down or terminated!"
                    )
                    image.close()
                }
            }
            1 -> {
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                try {
                    val image = queue.acquireImageOrNull()
                    if (image != null) {
                        // set returns false when the future is already done or cancelled. In that
                        // case the image is closed so it is not leaked.
                        if (!completer.set(image)) {
                            image.close()
                        }
                    } else {
                        // A null image and an acquire failure both complete the future
                        // exceptionally instead of leaving it pending.
                        completer.setException(IllegalStateException("Unable to acquire image"))
                    }
                } catch (e: IllegalStateException) {
                    completer.setException(e)
                }
            }
            else -> {
                val handler = target as QueuedImageHandler
                // Any id other than 0 and 1 hands the queue to the handler while holding its lock.
                synchronized(handler.lock) {
                    handler.handleImage(queue)
                }
            }
        }
    }

    /**
     * Maps the Volley error subtype to a message. NoConnectionError is checked before NetworkError
     * because it extends NetworkError, so reordering the branches would show the generic network
     * text. Any other error shows the unknown-error text.
     */
    override fun onErrorResponse(error: VolleyError) {
        val activity = target as HomeActivity
        activity.waitingDialog.dismiss()
        val errorDescription = when (error) {
            is NoConnectionError -> {
                activity.getString(R.string.there_is_no_internet_connection)
            }
            is TimeoutError -> {
                activity.getString(R.string.connection_timed_out)
            }
            is AuthFailureError -> {
                activity.getString(R.string.invalid_authorization)
            }
            is ServerError -> {
                activity.getString(R.string.internal_server_error)
            }
            is NetworkError -> {
                activity.getString(R.string.network_issue)
            }
            is ParseError -> {
                activity.getString(R.string.json_parsing_error)
            }
            else -> {
                activity.getString(R.string.unknown_error)
            }
        }

        MessageHelper.showMessage(
            activity, false, "Error: $errorDescription",
            0, 4, 4
        )
    }

    override fun onValue(value: Any?) {
        val fragment: Fragment = target as LogFragment
        val pair = value as Pair<*, *>
        val text = pair.first as String
        // runOnUiThread makes the view update run on the main thread whichever thread delivers the
        // value. requireActivity throws IllegalStateException if the fragment is detached.
        fragment.requireActivity().runOnUiThread(UiRunnable(fragment, pair, text, 8))
    }

    /**
     * Passes input-method content commits into the view's receive-content pipeline. It builds a
     * ClipData from the description and content URI and wraps it with source 2, the link URI and
     * the extras. It returns true only when performReceiveContent leaves nothing unconsumed, that
     * is, when it returns null.
     */
    fun onCommitContent(inputContent: InputContent, flags: Int, opts: Bundle?): Boolean {
        val targetView: View = target as View
        val sdkInt = Build.VERSION.SDK_INT
        var extras: Bundle? = opts
        // On API 25 and up with the read-grant flag set, permission is requested first, and a
        // failure returns false. The content info then goes into a fresh Bundle, so the caller's
        // opts Bundle is never modified.
        if (sdkInt >= 25 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContent.impl.requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = inputContent.impl.getInputContentInfo() as InputContentInfo
            val newExtras = if (extras == null) Bundle() else Bundle(extras)
            newExtras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
            extras = newExtras
        }
        val clip =
            ClipData(
                inputContent.impl.getDescription(),
                ClipData.Item(inputContent.impl.getContentUri())
            )

        // API 31 and up uses the platform builder, and older versions use the compat builder.
        val payload: ReceivedContent.Builder = if (sdkInt >= 31) {
            ReceivedContent.PlatformBuilder(clip, 2)
        } else {
            ReceivedContent.CompatBuilder(clip, 2)
        }
        payload.setLinkUri(inputContent.impl.getLinkUri())
        payload.setExtras(extras)
        return ViewCompat.performReceiveContent(targetView, payload.build()) == null
    }

    override fun onFailure(e: Exception) {
        (target as ImageProxy).close()
    }

    override fun then(result: Any?): Task<Any?> {
        val config = target as FirebaseRemoteConfig
        val fetchedTask: Task<ConfigContainer> = config.c.b()
        val activatedTask: Task<ConfigContainer> = config.d.b()
        // whenAllComplete finishes even when one of the two tasks fails. The TaskContinuation then
        // runs on config.b and receives both tasks to inspect.
        return Tasks
            .whenAllComplete(fetchedTask, activatedTask)
            .continueWithTask(config.b, TaskContinuation(config, fetchedTask, activatedTask, 4)) as Task<Any?>
    }

    fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as FlacStreamMetadata).g(timeUs)
    }

    fun finish() {
        com.inmobi.media.ct.a(target as com.inmobi.media.ct)
    }

    override fun onSuccess(result: Any?) {
        // result is cast to Boolean?, so a success value of any other type throws
        // ClassCastException.
        RemoteConfigManager.a(target as RemoteConfigManager, result as Boolean?)
    }

}
