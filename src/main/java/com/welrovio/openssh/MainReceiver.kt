package com.welrovio.openssh

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import unnamed.LocalBroadcasts

/** The status notification's actions: restart the tunnel, or stop it. */
class MainReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // These action texts must match the ones the notification sets, letter for letter. Any
        // other action is ignored. Restart goes as a local broadcast, while stop calls the tunnel
        // manager directly.
        when (intent.action) {
            "sshTunnelServiceRestsrt" ->
                LocalBroadcasts.getInstance(context).sendBroadcast(Intent(OpenSSHService.restartBroadcastAction))
            "sshtunnelservicestop" -> TunnelManagerHelper.stopTunnel(context)
        }
    }
}
