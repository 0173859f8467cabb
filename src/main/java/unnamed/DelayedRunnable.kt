/*
 * Runs one deferred action chosen by the integer kind, after casting the stored target to the type
 * that branch expects. The actions include clicking the home fragment's main button, closing a
 * surface output under its lock, and recreating an activity with a reflective relaunch path.
 * Others start the tether, timer and pinger services, run the tether accept loop, stop a tunnel
 * process, and run the VPN tunnel until told to stop. The caller must pair each kind with a
 * matching target, or the cast throws ClassCastException when the runnable runs.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.camera.camera2.internal.compat.g
import androidx.camera.camera2.internal.b
import androidx.camera.camera2.internal.f
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.view.d
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.installations.FirebaseInstallations
import com.inmobi.media.cq
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.common.R
import com.welrovio.common.service.PingService
import com.welrovio.common.service.SocketThread
import com.welrovio.common.service.TetherService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.services.TimerService
import com.welrovio.openssh.tunnel.vpn.VpnTunnelManager
import com.welrovio.vpn_status.VpnStatus2
import com.journeyapps.barcodescanner.a
import java.io.IOException
import java.net.ServerSocket

/**
 * Runs one of several deferred actions on [target], selected by [kind].
 */
class DelayedRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    /**
     * Needed for kind 9, because the type argument of Completer<Any?> is erased and cannot be
     * checked at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind with no branch of its own, such as 3, 5 or 29, reaches the else branch and is
        // cast to a.c.
        when (kind) {
            0 -> (target as HomeFragment).viewBinding.btnMain.performClick()
            1 -> (target as ToggleController).setEnabled(false)
            // Passes the holder's current state back into update, so the holder re-applies the
            // state it already has.
            2 -> (target as StateHolder).let {
                it.update(it.current.state)
            }
            4 -> (target as ChangeTracker.Entry).commit()
            6 -> (target as DeferrableSurface).let {
                // Drops the surface from the shared registry set, so later lookups there no longer
                // see it.
                SurfaceRegistry.activeSurfaces.remove(it)
            }
            7 -> (target as f).let {
                it.q(it)
            }
            9 -> (target as CallbackToFutureAdapter.Completer<Any?>).set(null)
            10 -> (target as ListenableFuture<*>).let {
                // Passing true lets the cancel interrupt the task if it is already running.
                it.cancel(true)
            }
            11 -> (target as SurfaceOutputHolder).let {
                // The isClosed flag is checked and set under the lock, so a second run does
                // nothing. If close or release throws, the flag stays false.
                synchronized(it.lock) {
                    if (!it.isClosed) {
                        it.output.close()
                        it.surface.release()
                        it.listener.onClosed()
                        it.isClosed = true
                    }
                }
            }
            14 -> (target as Refreshable).refresh()
            16 -> (target as d).let {
                // The field is read once into a local, cancelled, then cleared, so a repeated run
                // finds null and skips the cancel.
                val callback = it.g
                if (callback != null) {
                    (callback as SurfaceCallback).cancel()
                    it.g = null
                }
            }
            17 -> (target as Activity).let { activity ->
                if (!activity.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    var recreated = false
                    // On API 28 and newer a plain recreate is used, and the method returns at
                    // once.
                    if (sdkInt >= 28) {
                        activity.recreate()
                        return
                    }
                    // Since && binds tighter than ||, this is true when relaunch mode lacks its
                    // method or when both stop methods are missing. In either case recreated stays
                    // false and the plain recreate at the end runs.
                    if (ActivityRecreateHelper.useRelaunchMethod() && ActivityRecreateHelper.relaunchMethod == null || ActivityRecreateHelper.stopMethod == null && ActivityRecreateHelper.legacyStopMethod == null) {
                        recreated = false
                    } else {
                        recreated = try {
                            // The token and activity thread are read by reflection. If either is
                            // null the result is false, and the plain recreate runs.
                            val token = ActivityRecreateHelper.tokenField.get(activity)
                            if (token == null) {
                                false
                            } else {
                                val activityThread = ActivityRecreateHelper.mainThreadField.get(activity)
                                if (activityThread == null) {
                                    false
                                } else {
                                    val application = activity.application
                                    // The lifecycle callbacks are registered before the relaunch,
                                    // and the token handoff is queued on the main handler first.
                                    // Unregistration is posted in finally, so it is queued after
                                    // the handoff even when invoke throws.
                                    val lifecycleCallbacks = ActivityRecreateHelper.RecreateLifecycleCallbacks(activity)
                                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                                    val handler = ActivityRecreateHelper.mainHandler
                                    handler.post(TokenHandoffRunnable(lifecycleCallbacks, token))
                                    try {
                                        if (ActivityRecreateHelper.useRelaunchMethod()) {
                                            // Relaunches the activity on its thread by token, with
                                            // the nine further arguments fixed as null, zero or
                                            // false.
                                            ActivityRecreateHelper.relaunchMethod.invoke(
                                                activityThread,
                                                token,
                                                null,
                                                null,
                                                0,
                                                false,
                                                null,
                                                null,
                                                false,
                                                false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        ActivityRecreateHelper.mainHandler.post(UnregisterCallbacksRunnable(application, lifecycleCallbacks))
                                    }
                                    // True marks the reflective path as done, so the fallback
                                    // below is skipped.
                                    true
                                }
                            }
                        } catch (e: Throwable) {
                            // Any failure falls back to a plain recreate below
                            false
                        }
                    }
                    if (!recreated) {
                        activity.recreate()
                    }
                }
            }
            19 -> (target as WorkInitializer).let {
                it.d.b(DelegatingCallback(it, 13))
            }
            20 -> (target as DashMediaSource).V()
            22 -> (target as FirebaseInstallations).b(false)
            23 -> cq.b(target as cq)
            24 -> (target as HomeFragment).let {
                // Starts the tether service with an empty bundle. The started line is logged only
                // if the service then shows as running.
                ServiceUtil.safeStartService(it.requireContext(), TetherService::class.java, Bundle(0))
                if (ServiceUtil.isServiceRunning(it.requireContext(), TetherService::class.java)) {
                    VpnStatus2.logInfo(String.format(it.getString(R.string.service_started), "Tether"))
                }
            }
            25 -> (target as TetherService).let {
                try {
                    it.serverSocket = ServerSocket(TetherService.PORT).apply {
                        reuseAddress = true
                    }
                    // Each accepted client gets its own SocketThread, and the loop checks the
                    // interrupt flag between accepts.
                    while (!Thread.interrupted()) {
                        SocketThread(it.serverSocket!!.accept(),).start()
                    }
                } catch (e: IOException) {
                    // Any IO failure closes the server socket if one was created, then stops the
                    // service.
                    e.printStackTrace()
                    try {
                        it.serverSocket?.close()
                    } catch (ignored: IOException) {
                    }
                    it.stopSelf()
                }
            }
            26 -> (target as OpenSSHService).let {
                it.startService(Intent(it.baseContext, TimerService::class.java))
                // The pinger is enabled by default when the "enablePinger" key is absent from the
                // store.
                val shouldEnablePinger = it.mmkvStore.getBoolean("enablePinger", true)
                if (shouldEnablePinger) {
                    it.startService(Intent(it.baseContext, PingService::class.java))
                    VpnStatus2.logInfo(String.format(it.getString(R.string.service_started), "Pinger"))
                }
            }
            27 -> (target as TunnelProcess).let {
                // The stop flag is set first, then any waiter on the latch is released, then the
                // connection is dropped. After a one-second pause the state is reported as
                // DISCONNECTED and both flags are cleared.
                it.isStopping = true
                it.latch?.countDown()
                it.disconnect()
                try {
                    Thread.sleep(1000)
                } catch (ignored: InterruptedException) {
                }
                VpnStatus2.updateState("DISCONNECTED", it.context.getString(R.string.notification_service_disconnected))
                it.isRunning = false
                it.isConnected = false
            }

            28 -> (target as VpnTunnelManager).let {
                // The config values are copied into locals before start, and started stays false
                // until the stop latch is released.
                val secret = it.secretConfig
                val vpnInterfaceFileDescriptor = secret.vpnInterfaceFileDescriptor
                val connectionInfo = secret.connectionInfo
                val routes = secret.routes
                val wrapWithHevSocks = secret.wrapWithHevSocks
                val mtu = secret.mtu
                it.started.set(false)

                try {
                    // startVpn runs while holding the singleton's monitor, so concurrent starts
                    // through it are serialized.
                    val vpnServiceStarted =
                        it.tunnelSingleton.let { ref ->
                            synchronized(ref) { ref.startVpn(vpnInterfaceFileDescriptor, connectionInfo, routes, wrapWithHevSocks, mtu) }
                        }

                    // A false result becomes an exception, so the catch below reports the tunnel
                    // as not started.
                    if(!vpnServiceStarted) throw Exception("application is not prepared or revoked")
                    Log.i("TunnelManager", "VPN service running")
                    it.service.setTunnelStarted(true)

                    try{
                        // Blocks until stopLatch is counted down. An interrupt ends the wait early
                        // and restores the thread's interrupt flag.
                        it.stopLatch.await()
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                    it.started.set(true)

                } catch (e: Exception) {
                    Log.e("TunnelManager", String.format("Start tunnel failed: %s", e.message))
                    it.service.setTunnelStarted(false)

                } finally {
                    // If a stop was requested, only the tunnel is stopped and the service keeps
                    // running. Otherwise the VPN and tunnel are stopped and the foreground service
                    // ends itself. The flag is then reset for the next run.
                    if(it.stopRequested.get()) {
                        Log.i("TunnelManager", "Stopping tunnel.")
                        it.tunnelSingleton.stopTunnel()
                    } else {
                        Log.i("TunnelManager", "Stopping VPN and tunnel.")
                        it.tunnelSingleton.stopVpnAndTunnel()
                        it.service.stopForeground(true)
                        it.service.stopSelf()
                    }
                    it.stopRequested.set(false)
                }
            }
            else -> a.a((target as a.c).`this$0`)
        }
    }
}
