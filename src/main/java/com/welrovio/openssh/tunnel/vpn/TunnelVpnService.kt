package com.welrovio.openssh.tunnel.vpn

import android.content.Intent
import android.net.VpnService
import com.welrovio.openssh.R
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2
import unnamed.SecretConfig

/**
 * The VpnService of the tunnel, started by the SSH tunnel once its SOCKS forward is open, with
 * the profile bundle and the forward's address as extras. Its VpnTunnelManager runs the tun side
 * until the service is stopped or the VPN is revoked; once the VPN runs, the tunnel is CONNECTED.
 */
class TunnelVpnService : VpnService() {
    private var manager: VpnTunnelManager? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras ?: return START_NOT_STICKY
        manager?.stop()
        val config = SecretConfig(
            null,
            extras,
            extras.getStringArray(EXTRA_ROUTES)?.toList() ?: listOf("0.0.0.0/0"),
            false,
            DEFAULT_MTU,
            extras.getStringArray(EXTRA_SECRETS)?.toList() ?: emptyList()
        )
        manager = VpnTunnelManager(this).apply {
            secretConfig = config
            start()
        }
        return START_NOT_STICKY
    }

    fun setTunnelStarted(started: Boolean) {
        if (started) {
            VpnStatus2.updateState("CONNECTED", getString(R.string.state_tunnel_established))
        } else {
            VpnStatus2.logError(R.string.vpn_not_started)
            TunnelManagerHelper.stopTunnel(this)
        }
    }

    override fun onRevoke() {
        VpnStatus2.logWarning(R.string.vpn_revoked)
        manager?.stop()
        TunnelManagerHelper.stopTunnel(this)
        super.onRevoke()
    }

    override fun onDestroy() {
        manager?.stop()
        manager = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SOCKS_SERVER = "socksServer"
        const val EXTRA_ROUTES = "routes"
        const val EXTRA_SECRETS = "secrets"
        const val DEFAULT_MTU = 1500
    }
}
