package unnamed

import com.welrovio.common.ProfileManager
import com.welrovio.common.tunnel.DnsttService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.R
import com.welrovio.vpn_status.VpnStatus2
import java.io.IOException
import java.net.Socket

/**
 * The tunnel service's two jobs off its callbacks. Kind 0 (on its own thread): start the tunnel
 * of ProfileManager.profileBundle and run it until it stops. Kind 1 (on the main thread): end the
 * service, whose onDestroy stops the tunnel.
 */
class TunnelRunnable(private val service: OpenSSHService, private val kind: Int) : Runnable {
    override fun run() {
        // Kind 1 is the stop; stopForeground(true) also removes the notification before the
        // service ends itself.
        if (kind == 1) {
            service.stopForeground(true)
            service.stopSelf()
            return
        }
        val bundle = ProfileManager.profileBundle
        // With no profile nothing can start, so the error is logged and the service is asked to
        // stop.
        if (bundle == null) {
            VpnStatus2.logError(R.string.error_no_profile)
            service.stopServiceAsync()
            return
        }
        // The drawer's CPU wake lock choice; the lock is taken unless it was disabled.
        service.acquireWakeLock(service.mmkvStore.getBoolean("cpuWakeLock", true))
        service.updateNetworkStatus()
        VpnStatus2.logInfo(R.string.local_ip_address, service.localIpAddress)
        val tunnel = TunnelProcess(service, bundle)
        // One tunnel at a time: a new start ends the one the service holds, so that a stop
        // reaches the tunnel that runs.
        val previous = synchronized(service) {
            service.tunnelThread?.interrupt()
            service.tunnelThread = Thread.currentThread()
            service.tunnel.also { service.tunnel = tunnel }
        }
        // The old tunnel is ended outside the lock, so its shutdown does not hold the service's
        // monitor.
        previous?.end()
        // Only a DNSTT option carries "cmd": its client must listen before SSH connects to it.
        if (bundle.getString("cmd") != null) {
            service.startServiceCompat(DnsttService::class.java, bundle)
            try {
                awaitListener(bundle.getString("server", ""), bundle.getInt("serverPort"))
            } catch (e: InterruptedException) {
                return
            }
        }
        tunnel.run()
    }

    /** Waits until something listens on [host]:[port], for at most LISTEN_TIMEOUT_MS; a stop interrupts it. */
    private fun awaitListener(host: String, port: Int) {
        val end = System.currentTimeMillis() + LISTEN_TIMEOUT_MS
        // After the timeout it returns without error, so the tunnel still starts.
        while (System.currentTimeMillis() < end) {
            try {
                Socket(host, port).close()
                return
            } catch (e: IOException) {
                // A stop's interrupt makes sleep throw InterruptedException, which ends the wait;
                // at 100 ms a try, that is about 100 tries in 10 s.
                Thread.sleep(100)
            }
        }
    }

    companion object {
        private const val LISTEN_TIMEOUT_MS = 10000L
    }
}
