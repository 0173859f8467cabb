package com.welrovio.openssh.tunnel.vpn

import android.content.Context
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.welrovio.openssh.R
import com.welrovio.vpn_status.VpnStatus2
import unnamed.PreferenceHolder
import unnamed.ProcessOutputReader
import unnamed.SwitchingCallbacks
import java.io.File
import java.io.IOException
import java.net.InetAddress

/**
 * The tun side of the VPN: builds the interface with VpnService.Builder (address, routes, DNS,
 * MTU, allowed or disallowed apps), runs tun2socks on it towards the SOCKS forward (with udpgw
 * for UDP), and pdnsd when DNS forwarding is on. One instance is current at a time.
 */
class TunnelSingleton(private val callback: TunnelCallback) {

    interface TunnelCallback {
        fun getAppName(): String
        fun newBuilder(): Any
        fun getContext(): Context
        fun logMasked(str: String)
    }

    private var tunInterface: ParcelFileDescriptor? = null
    private var pdnsd: Process? = null

    /** Returns false when no interface could be had (the app is not prepared, or was revoked). */
    fun startVpn(
        vpnInterfaceFileDescriptor: ParcelFileDescriptor?,
        connectionInfo: Bundle,
        routes: List<String>,
        wrapWithHevSocks: Boolean,
        mtu: Int
    ): Boolean {
        TunnelState.status = TunnelState.STARTING
        val context = callback.getContext()
        val prefs = PreferenceHolder(context).preferences
        val dnsForward = prefs.getBoolean("dnsForward", false)
        val dnsResolver = prefs.getString("dnsResolver", "") ?: ""
        // Without forwarding, DNS goes to tun2socks' router address and on through udpgw.
        val dns = if (dnsForward && dnsResolver.isNotEmpty()) dnsResolver else ROUTER_ADDRESS
        val builder = callback.newBuilder() as VpnService.Builder
        builder.setSession(callback.getAppName()).setMtu(mtu)
            .addAddress(InetAddress.getByName(VPN_ADDRESS), PREFIX_LENGTH)
            .addDnsServer(InetAddress.getByName(dns))
        for (route in routes) {
            val (address, prefix) = route.split("/")
            builder.addRoute(InetAddress.getByName(address), prefix.toInt())
        }
        addApps(builder, connectionInfo)
        val tun = vpnInterfaceFileDescriptor ?: TunInterface.establish(builder)
        if (tun == null) {
            TunnelState.status = TunnelState.STOPPED
            return false
        }
        tunInterface = tun
        val socksServer = connectionInfo.getString("socksServer", "")
        val udpgw = if (prefs.getBoolean("udpForward", true)) prefs.getString("udpResolver", "127.0.0.1:7300") else null
        val dnsgw = if (dnsForward) startPdnsd(context, dns) else null
        callback.logMasked(context.getString(R.string.vpn_settings, socksServer, routes.size.toString(), dns, mtu.toString()))
        Tun2Socks.start(tun, mtu, ROUTER_ADDRESS, NETMASK, socksServer, udpgw, dnsgw, wrapWithHevSocks)
        TunnelState.status = TunnelState.RUNNING
        return true
    }

    /** The bundle's apps: kept out of the VPN, or (allowDisallowedApps false) the only ones in it. */
    private fun addApps(builder: VpnService.Builder, connectionInfo: Bundle) {
        val apps = connectionInfo.getStringArray("disallowedApps") ?: return
        val disallow = connectionInfo.getBoolean("allowDisallowedApps", true)
        for (app in apps) {
            try {
                if (disallow) builder.addDisallowedApplication(app) else builder.addAllowedApplication(app)
            } catch (e: PackageManager.NameNotFoundException) {
                VpnStatus2.logDebug("app not installed: $app")
            }
        }
    }

    /**
     * Runs pdnsd from the native library folder, resolving through [upstream] over TCP, and
     * returns its address for tun2socks; null when the binary is not there.
     */
    private fun startPdnsd(context: Context, upstream: String): String? {
        val binary = File(context.applicationInfo.nativeLibraryDir, "libpdnsd.so")
        if (!binary.canExecute()) {
            VpnStatus2.logWarning(R.string.pdnsd_missing)
            return null
        }
        val conf = File(context.cacheDir, "pdnsd.conf")
        conf.writeText(
            "global { perm_cache=0; cache_dir=\"${context.cacheDir}\"; server_ip=127.0.0.1; server_port=$PDNSD_PORT; query_method=tcp_only; }\n" +
                "server { label=\"upstream\"; ip=$upstream; timeout=5; uptest=none; }\n"
        )
        return try {
            val process = ProcessBuilder(binary.path, "-v9", "-c", conf.path).redirectErrorStream(true).start()
            pdnsd = process
            ProcessOutputReader(process, SwitchingCallbacks(PDNSD_LISTENER)).start()
            "127.0.0.1:$PDNSD_PORT"
        } catch (e: IOException) {
            VpnStatus2.logException(e)
            null
        }
    }

    /** Stops tun2socks and pdnsd; the interface stays open. */
    fun stopTunnel() {
        Tun2Socks.stop()
        pdnsd?.destroy()
        pdnsd = null
        TunnelState.status = TunnelState.STOPPED
    }

    /** Stops tun2socks and closes the interface. */
    fun stopVpnAndTunnel() {
        stopTunnel()
        try {
            tunInterface?.close()
        } catch (e: IOException) {
            VpnStatus2.logException(e)
        }
        tunInterface = null
    }

    /** Called when a newer manager takes over. */
    fun release() = stopVpnAndTunnel()

    companion object {
        const val VPN_ADDRESS = "10.10.10.1"
        const val ROUTER_ADDRESS = "10.10.10.2"
        const val NETMASK = "255.255.255.0"
        const val PREFIX_LENGTH = 24
        const val PDNSD_PORT = 8091

        /** SwitchingCallbacks' pdnsd listener (its variant is not used by logPdnsdMessage). */
        private const val PDNSD_LISTENER = 2

        @JvmField
        var instance: TunnelSingleton? = null
    }
}
