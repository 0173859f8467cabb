package unnamed

import com.welrovio.common.ProfileManager
import com.welrovio.common.tunnel.DnsttService
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.R
import com.welrovio.vpn_status.VpnStatus2

/**
 * The tunnel service's two jobs off its callbacks. Kind 0 (on its own thread): start the tunnel
 * of ProfileManager.profileBundle and run it until it stops. Kind 1 (on the main thread): end the
 * service, whose onDestroy stops the tunnel.
 */
class TunnelRunnable(private val service: OpenSSHService, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            service.stopForeground(true)
            service.stopSelf()
            return
        }
        val bundle = ProfileManager.profileBundle
        if (bundle == null) {
            VpnStatus2.logError(R.string.error_no_profile)
            service.stopServiceAsync()
            return
        }
        service.acquireWakeLock(true)
        service.updateNetworkStatus()
        VpnStatus2.logInfo(R.string.local_ip_address, service.localIpAddress)
        // Only a DNSTT option carries "cmd": its client must listen before SSH connects to it.
        if (bundle.getString("cmd") != null) {
            service.startServiceCompat(DnsttService::class.java, bundle)
        }
        val tunnel = TunnelProcess(service, bundle)
        synchronized(service) {
            service.tunnel = tunnel
            service.tunnelThread = Thread.currentThread()
        }
        tunnel.run()
    }
}
