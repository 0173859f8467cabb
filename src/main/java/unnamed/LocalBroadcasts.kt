package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** The app-local broadcasts of the tunnel service (stop, restart): androidx's LocalBroadcastManager. */
class LocalBroadcasts private constructor(private val manager: LocalBroadcastManager) {

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) = manager.registerReceiver(receiver, filter)

    fun unregisterReceiver(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)

    /**
     * True when at least one registered receiver matched the intent.
     */
    fun sendBroadcast(intent: Intent): Boolean = manager.sendBroadcast(intent)

    companion object {
        // Each call makes a new wrapper around the process-wide LocalBroadcastManager. Receivers
        // registered through one wrapper get broadcasts sent through another.
        @JvmStatic
        fun getInstance(context: Context) = LocalBroadcasts(LocalBroadcastManager.getInstance(context))
    }
}
