package com.welrovio.openssh.tunnel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.welrovio.openssh.R

/** The notification channels of the tunnel's services, created before any of them posts. */
object NotificationChannels {
    const val BACKGROUND = "openvpn_bg"
    const val STATUS = "openvpn_newstat"
    const val USER_REQUEST = "openvpn_userreq"
    const val AUXILIARY = "service_j"

    @JvmStatic
    fun create(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(BACKGROUND, context.getString(R.string.channel_background), NotificationManager.IMPORTANCE_MIN))
        manager.createNotificationChannel(NotificationChannel(STATUS, context.getString(R.string.channel_status), NotificationManager.IMPORTANCE_LOW))
        manager.createNotificationChannel(NotificationChannel(USER_REQUEST, context.getString(R.string.channel_user_request), NotificationManager.IMPORTANCE_HIGH))
        manager.createNotificationChannel(NotificationChannel(AUXILIARY, context.getString(R.string.channel_auxiliary), NotificationManager.IMPORTANCE_MIN))
    }
}
