/*
 * Runs one deferred action chosen by an integer kind. run casts target to the type that kind
 * expects and calls into it, so each caller must pair a kind with a target of the matching type,
 * or run fails with ClassCastException. The kinds cover menu refresh, releasing resources
 * (executors, handler threads, surfaces, futures), camera session and use-case cleanup, media
 * source callbacks, app-start trace reporting, screen transitions, and network helpers for ping,
 * an SSH tunnel and a transport connection. Any kind not listed, such as 1, 5, 12 or 14, falls
 * through to the transport connection branch.
 */
package unnamed

import android.os.HandlerThread
import android.util.Log
import android.view.Surface

import androidx.activity.ComponentActivity
import androidx.core.util.Preconditions

import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.perf.metrics.AppStartTrace
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.TraceMetric
import com.welrovio.cloakme.presentation.ContestActivity
import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.common.service.PingService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.vpn_status.VpnStatus2

import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ExecutorService

/**
 * Runs one of several deferred actions on [target], selected by [kind].
 */
public class TaskRunner(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // i is used only as the listener index in the transport connection branch.
        var i = 0
        when (this.kind) {
            0 -> (this.target as ComponentActivity).invalidateOptionsMenu()
            2 -> (this.target as VoidAction).execute()
            3 -> (this.target as Refreshable).refresh()
            4 -> {
                val reopen = this.target as androidx.camera.camera2.internal.b.d.b_2
                // Nothing happens once b is set. Otherwise checkState throws IllegalStateException
                // unless this$0.e equals 6, and c() then decides between G(true) and H(true).
                if (!reopen.b) {
                    Preconditions.checkState(reopen.`this$1`.`this$0`.e == 6, null)
                    if (reopen.`this$1`.c()) {
                        reopen.`this$1`.`this$0`.G(true)
                    } else {
                        reopen.`this$1`.`this$0`.H(true)
                    }
                }
            }
            6 -> CaptureSession.release(this.target as CaptureSession)
            7 -> {
                val useCase = this.target as androidx.camera.core.i
                // Holding v makes clearing x and taking w one step, and w is nulled before e(w) so
                // that it is passed on only once.
                synchronized(useCase.v) {
                    useCase.x = null
                    val w = useCase.w
                    if (w != null) {
                        useCase.w = null
                        useCase.e(w)
                    }
                }
            }
            // shutdown lets tasks that are already queued finish but refuses new ones.
            8 -> (this.target as ExecutorService).shutdown()
            // quitSafely still delivers the messages that are already due before the looper stops.
            9 -> (this.target as HandlerThread).quitSafely()
            10 -> (this.target as Surface).release()
            // Passing true allows the running task to be interrupted.
            11 -> (this.target as ListenableFuture<*>).cancel(true)
            13 -> {
                Failures.raise(this.target)
                throw NullPointerException()
            }
            15 -> (this.target as AnalyticsCollector).f.e()
            16 -> {
                val dashSource = this.target as DashMediaSource
                dashSource.S(false)
            }
            17 -> {
                val ssSource = this.target as SsMediaSource
                ssSource.L()
            }
            // Builds the "_as" metric from f to i with three child metrics that chain f to g, g to
            // h and h to i, so together the children span the parent's range. Each metric gets a
            // name, its start point's a, and c measured from its start point to its end point.
            18 -> {
                val trace = this.target as AppStartTrace
                val asBuilder = TraceMetric.e0()
                asBuilder.A("_as")
                asBuilder.y(trace.f.a)
                asBuilder.z(trace.f.c(trace.i))
                val builder = ArrayList<TraceMetric>(3)
                val astuiBuilder = TraceMetric.e0()
                astuiBuilder.A("_astui")
                astuiBuilder.y(trace.f.a)
                astuiBuilder.z(trace.f.c(trace.g))
                val traceMetric = astuiBuilder.a() as TraceMetric
                builder.add(traceMetric)
                val astfdBuilder = TraceMetric.e0()
                astfdBuilder.A("_astfd")
                astfdBuilder.y(trace.g.a)
                astfdBuilder.z(trace.g.c(trace.h))
                val traceMetric2 = astfdBuilder.a() as TraceMetric
                builder.add(traceMetric2)
                val astiBuilder = TraceMetric.e0()
                astiBuilder.A("_asti")
                astiBuilder.y(trace.h.a)
                astiBuilder.z(trace.h.c(trace.i))
                val traceMetric3 = astiBuilder.a() as TraceMetric
                builder.add(traceMetric3)
                // t() is called before each direct write on asBuilder.b, and the metric is built
                // with a() only after the children and the session are attached.
                asBuilder.t()
                TraceMetric.N(asBuilder.b as TraceMetric, builder)
                val session = trace.j.a()
                asBuilder.t()
                TraceMetric.Q(asBuilder.b as TraceMetric, session)
                val appStartMetric = asBuilder.a() as TraceMetric
                trace.b.d(appStartMetric, ApplicationProcessState.FOREGROUND_BACKGROUND)
            }
            19 -> com.inmobi.media.iq.a(this.target as com.inmobi.media.iq)
            20 -> {
                val activity = this.target as ContestActivity
                activity.loadRanking()
            }
            21 -> {
                val activity = this.target as StartingActivity
                activity.proceedToHome()
            }
            22 -> {
                val pingService = this.target as PingService
                try {
                    // Runtime.exec splits this string on whitespace. A failure is only printed,
                    // and pingProcess then keeps its earlier value.
                    pingService.pingProcess = Runtime.getRuntime().exec("ping " + pingService.host)
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
            23 -> {
                // The tunnel is restarted only when the service currently holds one.
                val openSSHService = (this.target as OpenSSHService.StopReceiver).service
                val sshTunnel = openSSHService.tunnel
                if (sshTunnel != null) {
                    sshTunnel.restart()
                }
            }
            24 -> {
                val tunnel = this.target as TunnelProcess
                // Polls every 2 s while the tunnel runs. For example, a latency of 0 keeps
                // polling, while 35 logs "ping latency: 35 ms" and stops. An interrupt, or the
                // tunnel stopping first, ends the loop without logging anything.
                while (tunnel.isRunning) {
                    try {
                        Thread.sleep(2000)
                    } catch (interrupted: InterruptedException) {
                        return
                    }
                    if (tunnel.pingLatency > 0) {
                        val locale = Locale.getDefault()
                        VpnStatus2.logStatus(String.format(locale, "ping latency: %d ms", tunnel.pingLatency))
                        return
                    }
                }
            }
            25 -> {
                val scanner = this.target as com.journeyapps.barcodescanner.b
                val message = "Finishing due to inactivity"
                Log.d("b", message)
                scanner.c()
            }
            else -> {
                val connection = this.target as TransportConnection
                try {
                    connection.readLoop()
                    throw NullPointerException()
                } catch (error: IOException) {
                    // On a read failure, the error is handled first, then any thread waiting on
                    // the pending request is woken, and then every listener is told.
                    connection.handleError(error, false)
                    val pendingRequest = connection.pendingRequest
                    if (pendingRequest != null) {
                        try {
                            // notifyAll must run while holding the lock's monitor, otherwise it
                            // throws IllegalMonitorStateException.
                            synchronized(pendingRequest.lock) {
                                pendingRequest.closed = true
                                (pendingRequest.lock as java.lang.Object).notifyAll()
                            }
                        } catch (ignored: IOException) {
                        }
                    }
                    // The size is re-read on each pass, and each listener's exception is swallowed
                    // so that one failing listener does not stop the others from being notified.
                    while (i < connection.listeners.size) {
                        val entry = connection.listeners.elementAt(i) as TransportConnection.ListenerEntry
                        try {
                            entry.listener.onError(error)
                        } catch (ignored: Exception) {
                        }
                        i++
                    }
                }
            }
        }
    }
}
