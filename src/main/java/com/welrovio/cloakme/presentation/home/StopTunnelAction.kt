/*
 * Stops the tunnel through TunnelManagerHelper when VpnStatus2 reports it active, then finishes
 * and exits the activity in either case.
 */
package com.welrovio.cloakme.presentation.home

import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2
import unnamed.finishAndExit

class StopTunnelAction(val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        if (VpnStatus2.isTunnelActive()) TunnelManagerHelper.stopTunnel(activity)
        activity.finishAndExit()
    }
}
