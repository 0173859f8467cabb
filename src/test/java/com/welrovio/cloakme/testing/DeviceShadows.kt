package com.welrovio.cloakme.testing

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/**
 * As on a device, a service counts as running (ActivityManager.getRunningServices, which the
 * app's isServiceRunning reads) from the moment it is started until it is stopped; Robolectric
 * only records the calls. This file's shadows are registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class ShadowServiceStarts : ShadowContextImpl() {
    /**
     * A null return records nothing, so an intent naming no installed service never shows as
     * running.
     */
    @Implementation
    override fun startService(service: Intent): ComponentName? = super.startService(service).also { record(it, true) }

    @Implementation
    override fun stopService(name: Intent): Boolean = super.stopService(name).also { record(name.component, false) }

    /**
     * Only the ActivityManager list changes here; the recorded start and stop calls stay for the
     * tests to read.
     */
    private fun record(component: ComponentName?, running: Boolean) {
        component ?: return
        val manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        @Suppress("DEPRECATION")
        val services = manager.getRunningServices(Int.MAX_VALUE).filter { it.service != component }.toMutableList()
        if (running) services += ActivityManager.RunningServiceInfo().apply { service = component }
        shadowOf(manager).setServices(services)
    }
}

/**
 * VpnService.Builder's check that an allowed or disallowed app is installed asks the platform's
 * package service, which Robolectric lacks; this asks the app's PackageManager, which throws
 * NameNotFoundException for an app that is not installed, as the device does.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @Implementation
    protected fun verifyApp(packageName: String) {
        // The result is unused; throwing for a missing app is the whole check.
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
    }
}
