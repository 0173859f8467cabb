package com.welrovio.common.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import unnamed.AppSettings
import unnamed.StreamReaderThread
import unnamed.TaskRunner

/**
 * The keep-alive pinger: while it runs, the system ping (TaskRunner 22) sends to [host] (setting
 * "pingHost") so that the mobile network keeps the connection warm. The process ends with the
 * service.
 */
class PingService : Service() {
    /** The running ping; its output is read (and dropped) so that it never blocks on a full pipe. */
    var pingProcess: Process? = null
        set(value) {
            field = value
            // A ping that starts after the service ended is ended at once.
            if (destroyed) value?.destroy() else value?.let { StreamReaderThread(it.inputStream, null).start() }
        }

    /**
     * Written in onDestroy on the main thread, but read in the setter, which the ping's worker
     * thread may call.
     */
    @Volatile
    private var destroyed = false

    val host: String
        get() = AppSettings(this).preferences.getString("pingHost", DEFAULT_HOST) ?: DEFAULT_HOST

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while a ping is set starts no second one.
        if (pingProcess == null) Thread(TaskRunner(this, 22)).start()
        // After the system kills the service, it is not restarted until it is started again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The flag is set first, so a ping that the worker hands over later is ended by the
        // setter.
        destroyed = true
        pingProcess?.destroy()
        // Setting null goes through the setter, which does nothing for null.
        pingProcess = null
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_HOST = "google.com.ph"
    }
}
