/*
 * Runs one of several deferred callbacks chosen by eventId, casting its three untyped arguments to
 * what that case expects. Case 0 registers a camera capture callback with its executor, and case 1
 * forwards a surface-prepared event. Cases 3 to 5 wrap a trace, network or gauge metric in a
 * PerfMetric builder and pass it with the process state to TransportManager. Case 6 hands a config
 * to a BiConsumer, case 7 sets tether traffic labels, and every other id posts a cache size pair.
 */
package unnamed

import android.hardware.camera2.CameraCaptureSession
import android.view.Surface

import androidx.camera.camera2.internal.compat.ApiCompat
import androidx.camera.core.impl.CameraCaptureCallback

import com.google.android.gms.common.util.BiConsumer
import com.google.firebase.perf.session.gauges.GaugeManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.welrovio.cloakme.presentation.TetherActivity
import com.welrovio.cloakme.presentation.home.HomeActivity

import java.util.concurrent.Executor

/**
 * What args, args2 and args3 hold depends wholly on eventId. A mismatched pairing fails with
 * ClassCastException when run, not when constructed.
 */
internal class DispatchRunnable(val args:Any?, val args2:Any?, val args3:Any?, val eventId:Int) : Runnable {

    override fun run() {
        // Any id outside 0 to 7 falls to the last branch, so an unknown id is treated as a
        // HomeActivity update.
        when (eventId) {
            0 -> {
                val host = args as CaptureCallbackHost
                val executor = args2 as Executor
                val callback = args3 as CameraCaptureCallback
                // The callback goes into callbacks, and its executor is stored in executors keyed
                // by that callback, so the two stay paired.
                host.callbackSet.run { callbacks.add(callback); executors.put(callback, executor) }
            }
            1 -> ApiCompat.Api23Impl.onSurfacePrepared((args as androidx.camera.camera2.internal.compat.a.c).a, args2 as CameraCaptureSession, args3 as Surface)
            2 -> GaugeManager.c(args as GaugeManager, args2 as String, args3 as ApplicationProcessState)
            3 -> (args as TransportManager).e(PerfMetric.newBuilder().setTraceMetric(args2 as TraceMetric), args3 as ApplicationProcessState)
            4 -> (args as TransportManager).e(PerfMetric.newBuilder().setNetworkRequestMetric(args2 as NetworkRequestMetric), args3 as ApplicationProcessState)
            5 -> (args as TransportManager).e(PerfMetric.newBuilder().setGaugeMetric(args2 as GaugeMetric), args3 as ApplicationProcessState)
            6 -> (args as BiConsumer<String, ConfigContainer>).accept(args2 as String, args3 as ConfigContainer)
            // args2 and args3 are the inbound and outbound traffic texts. They are set on views
            // directly, so this case needs the UI thread.
            7 -> (args as TetherActivity).run { viewBinding.trafficIn.text = args2 as String; viewBinding.trafficOut.text = args3 as String }
            else -> (args as HomeActivity).run { viewModel.cacheSizeData.postValue((args2 as String) to (args3 as String)) }
        }
    }
}
