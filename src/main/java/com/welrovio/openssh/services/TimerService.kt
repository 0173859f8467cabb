package com.welrovio.openssh.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import com.tencent.mmkv.MMKV
import com.welrovio.openssh.R
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2

/**
 * The time credit: while the tunnel is connected, the MMKV "userTime" (ms) goes down by the
 * time that passed, once a second, and is saved; at zero the tunnel is stopped.
 */
class TimerService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var lastTick = 0L

    private val tick = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            val elapsed = now - lastTick
            lastTick = now
            if (VpnStatus2.isConnected()) {
                val mmkv = MMKV.defaultMMKV()
                val left = maxOf(0L, mmkv.decodeLong("userTime", 0L) - elapsed)
                mmkv.encode("userTime", left)
                if (left == 0L) {
                    VpnStatus2.logInfo(R.string.time_credit_over)
                    TunnelManagerHelper.stopTunnel(this@TimerService)
                    stopSelf()
                    return
                }
            }
            handler.postDelayed(this, TICK_MS)
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacks(tick)
        lastTick = SystemClock.elapsedRealtime()
        handler.postDelayed(tick, TICK_MS)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    companion object {
        private const val TICK_MS = 1000L
    }
}
