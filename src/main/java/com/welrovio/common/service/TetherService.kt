package com.welrovio.common.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.welrovio.common.R
import com.welrovio.openssh.OpenSSHService
import unnamed.DelayedRunnable
import java.io.IOException
import java.net.ServerSocket

/**
 * Shares the tunnel with other devices: an HTTP proxy on port 8080 (DelayedRunnable 25 accepts,
 * one SocketThread per client), in the foreground while it runs.
 */
class TetherService : Service() {
    var serverSocket: ServerSocket? = null
    private var acceptThread: Thread? = null

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // From Android 8 on, the notification needs a channel.
        val builder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, CHANNEL)
        else Notification.Builder(this))
            .setSmallIcon(R.drawable.ic_stat_vpn)
            .setContentTitle(getString(R.string.tether_title))
            .setContentText(String.format(getString(R.string.jservice_active), "Tether"))
            .setContentIntent(OpenSSHService.createHomePendingIntent(this))
            .setOngoing(true)
        // Called on every start command, so each start keeps the service in the foreground with
        // the current notification.
        startForeground(NOTIFY_ID, builder.build())
        // Repeated starts reuse the running accept thread.
        if (acceptThread == null) {
            acceptThread = Thread(DelayedRunnable(this, 25)).apply { start() }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // An interrupt alone does not end a blocked accept. Closing the server socket below makes
        // accept throw.
        acceptThread?.interrupt()
        acceptThread = null
        try {
            serverSocket?.close()
        } catch (ignored: IOException) {
        }
        serverSocket = null
        // true also removes the notification.
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        const val PORT = 8080

        /** The auxiliary services' channel (JApplication creates it). */
        private const val CHANNEL = "service_j"
        private const val NOTIFY_ID = 8080
    }
}
