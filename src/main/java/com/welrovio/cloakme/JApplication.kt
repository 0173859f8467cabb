package com.welrovio.cloakme

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate

import cat.ereza.customactivityoncrash.config.CaocConfig
import com.tencent.mmkv.MMKV
import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.util.AppOpenAdUtil
import com.welrovio.common.presentation.CrashActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The process start: opens the key-value store, sets the crash screen, the saved theme and the
 * notification channels, then hands app-open ads to AppOpenAdUtil, which also sets AppUtil's keys.
 */
class JApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // MMKV has to be initialized before defaultMMKV can be used, and the theme is read from it
        // two steps below.
        MMKV.initialize(this)

        // From here on, an uncaught exception opens CrashActivity, and its restart target is
        // StartingActivity.
        CaocConfig.Builder.create()
            .errorActivity(CrashActivity::class.java)
            .restartActivity(StartingActivity::class.java)
            .apply()

        // The default is 1, so with no saved choice the app starts in night mode.
        applyNightMode(MMKV.defaultMMKV().decodeInt("darkMode", 1))
        createNotificationChannels()

        // It registers itself for the activity and process lifecycle, so nothing needs to hold it.
        AppOpenAdUtil(this)
    }

    /**
     * The theme saved by SettingsActivity: 0 day, 1 night, 2 follow the system, which before
     * Android 10 means day from 06:00 to 17:59 and night otherwise.
     */
    private fun applyNightMode(position: Int) {
        var mode = position
        if (position == 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // "HH" gives the hour from 0 to 23. The English locale keeps the digits plain so that
            // toInt can parse them. For example, 14:30 gives 14, which is day, and 18:05 gives 18,
            // which is night.
            val hour = SimpleDateFormat("HH", Locale.ENGLISH).format(Date()).toInt()
            mode = if (hour in 6..17) 0 else 1
        }
        // Any value other than 0 or 1, including one outside 0..2, follows the system.
        AppCompatDelegate.setDefaultNightMode(
            when (mode) {
                0 -> AppCompatDelegate.MODE_NIGHT_NO
                1 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    /**
     * The channels the app posts on: the tunnel's background status, its status changes and its
     * requests for user input (OpenSSHService), the DNS tunnel service (DnsttService) and the
     * time-credit expiry notice (HomeFragment).
     */
    private fun createNotificationChannels() {
        // Channels exist only from Android 8 on. Before it, notifications are posted without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists only updates its name, so this can run at every
        // start. A changed importance here does not reach an existing install.
        listOf(
            Triple("openvpn_bg", R.string.channel_background, NotificationManager.IMPORTANCE_MIN),
            Triple("openvpn_newstat", R.string.channel_status, NotificationManager.IMPORTANCE_LOW),
            Triple("openvpn_userreq", R.string.channel_user_request, NotificationManager.IMPORTANCE_HIGH),
            Triple("service_j", R.string.channel_dns_tunnel, NotificationManager.IMPORTANCE_LOW),
            Triple("access_renew", R.string.channel_time_credit, NotificationManager.IMPORTANCE_DEFAULT),
        ).forEach { (id, name, importance) ->
            manager.createNotificationChannel(NotificationChannel(id, getString(name), importance))
        }
    }
}
