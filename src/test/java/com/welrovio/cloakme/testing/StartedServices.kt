package com.welrovio.cloakme.testing

import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.welrovio.vpn_status.VpnStatus2
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * Runs the services the app starts as a device would. Robolectric only records startService and
 * stopService: [pump] runs the main looper (advancing its clock a little), destroys each service
 * that was stopped (stopService or stopSelf), builds each started one (create, then
 * startCommand; a later start goes to the running instance), and keeps ActivityManager's list of
 * running services, which the app's isServiceRunning reads, up to date.
 */
class StartedServices(val app: Application = RuntimeEnvironment.getApplication()) {
    /**
     * One controller per service class; insertion order is the start order.
     */
    val running = LinkedHashMap<Class<*>, ServiceController<out Service>>()
    /**
     * Rises across all services, so each start gets a new id.
     */
    private var startId = 0

    inline fun <reified T : Service> get(): T? = running[T::class.java]?.get() as T?

    fun pump() {
        val shadowApp = shadowOf(app)
        // Repeats until a round changes nothing: creating, starting or destroying a service can
        // start or stop others.
        do {
            // The 50 ms advance lets delayed posts come due over repeated rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            var changed = false
            while (true) {
                val stopped = shadowApp.nextStoppedService ?: break
                // Stopping a service that is not running changes nothing.
                running.remove(Class.forName(stopped.component!!.className))?.let { it.destroy(); changed = true }
            }
            // Copied, as entries are removed while looping.
            for ((cls, controller) in running.entries.toList()) {
                if (shadowOf(controller.get()).isStoppedBySelf) {
                    running.remove(cls)
                    controller.destroy()
                    changed = true
                }
            }
            // Stops are handled before starts, so a stop then a start in one round gives a fresh
            // instance.
            while (true) {
                val intent = shadowApp.nextStartedService ?: break
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Service>
                // A later start reuses the instance; withIntent gives its startCommand the latest
                // intent.
                running.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }.withIntent(intent).startCommand(0, ++startId)
                changed = true
            }
            // Replaced each round from [running], so stopped services drop out of the list.
            shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(running.keys.map {
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
            })
        } while (changed)
    }

    /** Pumps until [condition] holds; fails after [timeoutMs] with the status log. */
    fun await(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        // Wall-clock time: the tunnel's own threads run in real time, not on the looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            pump()
            if (condition()) return
            // Checked after the condition, so a condition that holds at the last moment still
            // passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; log:\n${logText()}")
            // Gives the tunnel's own threads time between rounds.
            Thread.sleep(25)
        }
    }

    /** Destroys whatever still runs (a test's cleanup). */
    fun stopAll() {
        pump()
        running.values.toList().forEach { it.destroy() }
        running.clear()
        // Runs what the destroys posted and empties ActivityManager's list.
        pump()
    }

    companion object {
        /** The status log's entries as text, one a line. */
        fun logText(): String = synchronized(VpnStatus2::class.java) { VpnStatus2.logs.toList() }
            .joinToString("\n") { it.toDisplayString(RuntimeEnvironment.getApplication()) }
    }
}
