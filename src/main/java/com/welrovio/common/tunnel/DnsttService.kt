/*
 * Runs the tunnel as a foreground service and keeps an ongoing notification for it. Each start
 * interrupts any earlier DnsttThread and, when the start intent has extras, creates and starts a
 * new one that receives those extras. It then builds the notification, titled from the
 * "titleService" extra, which opens the home activity when tapped. It posts the notification and
 * enters the foreground with it. onDestroy interrupts the worker, which also kills its native
 * process, and then removes the notification.
 */
package com.welrovio.common.tunnel

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.welrovio.common.R
import java.lang.reflect.InvocationTargetException

class DnsttService : Service() {
    /**
     * Replaced on every start; null when that start carried no extras. Only this class can assign
     * it.
     */
    var worker: DnsttThread? = null
        private set
    private var title: String? = null

    /**
     * Binding is not supported, so the service is driven only through start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Interrupting the worker destroys its process and kills any copy still running before the
        // service goes away.
        worker?.interrupt()
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras

        // A start with no extras leaves worker null, so no tunnel runs, but the notification below
        // is still posted. A worker from an earlier start is stopped first, with its process.
        worker?.interrupt()
        worker = if (extras != null) DnsttThread(this, extras) else null
        // The tunnel runs on its own thread, so onStartCommand returns without waiting for the
        // process.
        worker?.start()

        title = extras?.getString("titleService")
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The activity is named by a class-name string built from packageName.
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that activity.
        val notificationIntent = Intent()
            .setPackage(packageName)
            .setComponent(ComponentName(this, "$packageName.presentation.home.HomeActivity"))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Recent Android versions require every PendingIntent to state whether it is mutable or
        // immutable.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        val builder = Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_stat_vpn)
            .setContentTitle(title)
            .setContentText(String.format(resources.getString(R.string.jservice_active), "Auxiliary"))
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setWhen(0)


        // Both setters are invoked by reflection. If a lookup or call fails, the error is printed
        // and the notification is still built without that setting.
        try {
            builder.javaClass.getMethod(
                "setPriority",
                Int::class.javaPrimitiveType
            ).invoke(builder, Notification.PRIORITY_MIN)
            builder.javaClass.getMethod(
                "setUsesChronometer",
                Boolean::class.javaPrimitiveType
            ).invoke(builder, true)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        builder.setCategory(Notification.CATEGORY_SERVICE)
        builder.setLocalOnly(true)

        // setShowWhen exists only from API N onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            builder.setShowWhen(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // From API O onward, a notification is shown only on a channel, and this id names that
            // channel.
            builder.setChannelId("service_j")

        notificationManager.notify(NOTIFY_ID, builder.build())
        // The same NOTIFY_ID is used for both calls, so startForeground takes over the
        // notification just posted and does not add a second one.
        startForeground(NOTIFY_ID, builder.build())

        // After killing the service, the system may restart it with a null intent. That start
        // leaves worker null but posts the notification again.
        return START_STICKY
    }

    companion object {
        private const val NOTIFY_ID = -194184864
    }
}
