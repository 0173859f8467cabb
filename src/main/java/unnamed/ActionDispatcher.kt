/*
 * Lets one object serve as several unrelated callbacks: a transport synchronization critical
 * section, an ExoPlayer listener event, the home screen's navigation drawer handler, and an ML Kit
 * barcode success listener. Each callback casts firstArg and secondArg to the types its role
 * expects. The instance must be built with arguments that match the interface it is registered
 * under, or the cast throws ClassCastException when the callback fires. Only the single-argument
 * listener event reads kind, which picks the AnalyticsListener method to call.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.view.MenuItem
import androidx.camera.core.ImageProxy
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.navigation.NavigationView
import com.google.mlkit.vision.barcode.common.Barcode
import com.welrovio.cloakme.R
import com.welrovio.cloakme.presentation.AboutActivity
import com.welrovio.cloakme.presentation.ContestActivity
import com.welrovio.cloakme.presentation.CustomActivity
import com.welrovio.cloakme.presentation.SettingsActivity
import com.welrovio.cloakme.presentation.SpeedTestActivity
import com.welrovio.cloakme.presentation.TetherActivity
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.util.ConfigUtil
import com.welrovio.vpn_status.VpnStatus2

/**
 * Holds no state beyond the three constructor values, which are only read inside the callbacks and
 * never changed.
 */
class ActionDispatcher(

    @JvmField val firstArg: Any?,

    @JvmField val secondArg: Any?,

    @JvmField val kind: Int

) : SynchronizationGuard.CriticalSection<Any?>, ListenerSet.Event<Any>, ListenerSet.IterationFinishedEvent<Any>,

    NavigationView.OnNavigationItemSelectedListener, OnSuccessListener<Any> {

    /**
     * Runs inside the guard's critical section. It casts firstArg to Uploader and secondArg to
     * TransportContext, calls b0 on the uploader's c with that context, and returns whatever b0
     * returns.
     */
    override fun execute(): Any? {
        return (firstArg as Uploader).c.b0 (secondArg as TransportContext)
    }

    /**
     * Dispatches on kind. 2 passes an event time and metadata to onMetadata, 4 passes an event
     * time and media load data to b0, 5 passes an event time and a playback exception to v, and 6
     * calls y0 with no arguments. Any other value, such as 0 or a negative number, falls through
     * to k0. For example, kind 4 needs firstArg to be an EventTime and secondArg a MediaLoadData.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            6 -> (listener as AnalyticsListener).y0()
            2 -> (listener as AnalyticsListener).onMetadata(
                firstArg as AnalyticsListener.EventTime,
                secondArg as Metadata
            )
            5 -> (listener as AnalyticsListener).v(
                firstArg as AnalyticsListener.EventTime,
                secondArg as PlaybackException
            )
            4 -> (listener as AnalyticsListener).b0(
                firstArg as AnalyticsListener.EventTime,
                secondArg as MediaLoadData
            )
            else -> (listener as AnalyticsListener).k0()
        }
    }

    /**
     * Called when a batch of events has finished. It wraps the flags of the events that fired
     * together, plus the collector's event times, into one Events object, so the listener sees the
     * whole batch in a single call. Only firstArg is read, and it must be the AnalyticsCollector.
     */
    override fun invoke(listener: Any, eventFlags: FlagSet) {
        (listener as AnalyticsListener).Z(
            AnalyticsListener.Events(eventFlags, (firstArg as AnalyticsCollector).eventTimes)
        )
    }

    /**
     * Maps drawer item ids to actions on the home activity. The drawer is closed for every id,
     * including ids with no branch, and the method always returns true, marking the selection as
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = firstArg as HomeActivity
        val drawerLayout = secondArg as DrawerLayout

        when (item.itemId) {
            R.id.nav_tether -> {
                val intent = Intent(activity, TetherActivity::class.java)
                activity.startActivity(intent)
            }
            R.id.nav_custom -> {
                // A null ConfigUtil instance counts as not loaded, because != true is also true
                // for null. In that case the user gets a toast instead of the custom screen.
                if (ConfigUtil.instance?.isConfigLoaded != true) {
                    activity.showToast(false, activity.getString(R.string.message_update_resources_first), type = 3)

                } else
                    activity.startActivityLauncher.launch(Intent(
                        activity,
                        CustomActivity::class.java
                    ))
            }
            R.id.nav_device_id -> {
                // An absent or null stored id becomes an empty string. The dialog shows that
                // string and passes it to the positive action.
                val stateDeviceId = activity.kvPreferences.getString("deviceId", "") ?: ""
                // Dismiss runs NoOpAction, while OK hands the activity and the shown id to
                // OpenHomeLinkAction.
                createMessageDialog(
                    activity,
                    title = activity.getString(R.string.title_device_id),
                    message = stateDeviceId,
                    negativeText = activity.getString(R.string.label_dismiss),
                    onPositive = OpenHomeLinkAction(activity, stateDeviceId),
                    positiveText = activity.getString(R.string.label_ok),
                    onNegative = NoOpAction
                ).show()
            }
            R.id.nav_settings -> {
                val intent = Intent(activity, SettingsActivity::class.java)

                activity.startActivity(intent)
            }
            R.id.nav_speed_test -> {
                val intent = Intent(activity, SpeedTestActivity::class.java)

                activity.startActivity(intent)
            }
            R.id.nav_update -> {
                // Resets updateChecked and shows the waiting dialog before fetchResources starts,
                // so the dialog is already visible when the fetch begins.
                activity.updateChecked = false

                activity.waitingDialog.show()
                activity.fetchResources()
            }
            R.id.nav_telegram -> {
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed, which sends the user to the web invite link instead. If the app
                    // is installed but disabled, the if fails and nothing opens.
                    val info = activity.packageManager.getApplicationInfo(
                        "org.telegram.messenger",
                        0
                    )
                    if (info.enabled) {
                        val tIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("tg://resolve?domain=xxx")
                        )
                        activity.startActivity(tIntent)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://t.me/joinchat/xxx")
                    )
                    activity.startActivity(intent)
                }
            }

            R.id.nav_whatsapp -> {
                try {
                    // The installed path and the missing path open the same group link. The lookup
                    // only matters when the app is installed but disabled, in which case nothing
                    // happens.
                    val info = activity.packageManager.getApplicationInfo(
                        "com.whatsapp",
                        0
                    )
                    if (info.enabled) {
                        val wIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://chat.whatsapp.com/xxx")
                        )
                        activity.startActivity(wIntent)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://chat.whatsapp.com/xxx")
                    )
                    activity.startActivity(intent)
                }
            }
            R.id.nav_network_info -> {
                // Looks up this app's own package info. If the lookup throws, pInfo stays null and
                // the settings screen is skipped without any message.
                var pInfo: PackageInfo? = null
                try {
                    pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                /*  Opening mobile network settings     */
                if (pInfo != null) {
                    try {
                        val intent = Intent(Intent.ACTION_MAIN)
                        // NEW_TASK starts the settings screen in its own task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                        // The radio info screen is addressed in the settings package below API 30
                        // and in the phone package from API 30 on. If the target activity cannot
                        // be started, startActivity throws and the catch shows a
                        // function-not-supported toast.
                        if (Build.VERSION.SDK_INT < 30) intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.RadioInfo"
                        )
                        else intent.setClassName(
                            "com.android.phone",
                            "com.android.phone.settings.RadioInfo"
                        )
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        activity.showToast(false, activity.getString(R.string.toast_function_not_supported))
                    }
                }
            }
            R.id.nav_battery -> {
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Shows the exemption dialog only while the app is still subject to battery
                // optimization. Otherwise it tells the user the setting is already in place.
                if (!powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
                    activity.batteryOptimizationDialog.value.show()
                } else {
                    activity.showToast(false, activity.getString(R.string.message_already_set))
                }

            }
            R.id.nav_about -> {
                activity.startActivity(
                    Intent(activity, AboutActivity::class.java)
                )
            }
            R.id.nav_contest -> {
                activity.startActivity(
                    Intent(activity, ContestActivity::class.java)
                )
            }
            R.id.nav_payload_generator -> {
                val dialog = CustomSettingsDialog(activity)
                dialog.valueListener = ValueListener(activity)
                dialog.setUpViews()
            }
            R.id.nav_wake_lock -> {
                // While a VPN is active, a toast asks the user to stop it instead of opening the
                // wake lock dialog.
                if (VpnStatus2.isVpnActive()) {
                    activity.showToast(true, activity.getString(R.string.message_stop_vpn_for_wake_lock))
                } else {
                    activity.cpuWakeLockDialog.value
                        .show()
                }
            }
        }

        drawerLayout.closeDrawers()

        return true
    }

    /**
     * ML Kit delivers the detected barcodes as a List. Each barcode's raw value, which may be
     * null, goes to every analyzer listener, looping over listeners inside the loop over barcodes.
     * An empty list notifies no one.
     */
    override fun onSuccess(barcodes: Any?) {
        val imageProxy = firstArg as ImageProxy
        val analyzer = secondArg as BarcodeAnalyzer

        for (barcode in barcodes as List<Barcode>) {
            for (handler in analyzer.listeners) {
                handler.onResult(barcode.rawValue)
            }
        }

        // The frame is closed only after all listeners have run, which releases it so the camera
        // can deliver the next image. If a listener throws, this close is skipped.
        imageProxy.close()
    }
}
