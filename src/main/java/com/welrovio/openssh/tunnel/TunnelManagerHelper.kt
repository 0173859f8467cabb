package com.welrovio.openssh.tunnel

import android.content.Context
import android.content.Intent
import android.os.Build
import com.welrovio.openssh.OpenSSHService
import unnamed.LocalBroadcasts

/** Starts the tunnel service and asks it to stop, through its local stop broadcast. */
object TunnelManagerHelper {

    /** Starts OpenSSHService in the foreground; it reads ProfileManager.profileBundle. */
    @JvmStatic
    fun start(context: Context) {
        TunnelUtils.resetRotation()
        val intent = Intent(context, OpenSSHService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
        else context.startService(intent)
    }

    @JvmStatic
    fun stopTunnel(context: Context) {
        LocalBroadcasts.getInstance(context).sendBroadcast(Intent(OpenSSHService.stopBroadcastAction))
    }
}
