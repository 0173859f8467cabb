/*
 * Opens the system screen that lists apps' battery optimization settings.
 */
package com.welrovio.cloakme.presentation.home

import android.content.Intent
import android.provider.Settings

class OpenBatterySettingsAction(val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        activity.startActivity(intent)
    }
}
