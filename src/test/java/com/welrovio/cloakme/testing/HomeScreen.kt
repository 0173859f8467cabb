package com.welrovio.cloakme.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.welrovio.cloakme.presentation.home.HomeActivity
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.common.ProfileManager
import com.welrovio.openssh.OpenSSHService
import com.welrovio.openssh.tunnel.TunnelManagerHelper
import com.welrovio.vpn_status.VpnStatus2
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/**
 * The Home screen behind the launch checks (HomeActivity with its Home tab), the services it
 * starts ([services]) and the SOCKS port the tunnel is to open ([socksPort], a free one). Begin
 * with a fresh tunnel state; write the config (TestConfig.write) before creating it.
 */
class HomeScreen {
    val services = StartedServices()
    /**
     * Free only when looked up: something else may bind it before the tunnel does.
     */
    val socksPort = freePort()

    /**
     * Runs before [controller] below, as properties and init blocks run in order, so the activity
     * starts with this state and these preferences.
     */
    init {
        VpnStatus2.reset()
        ProfileManager.profileBundle = null
        // commit writes synchronously, so the values are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(services.app).edit().putInt("socksPort", socksPort)
            .putString("pingHost", "127.0.0.1").commit()
    }

    private val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    val activity: HomeActivity = controller.get()
    val fragment: HomeFragment get() = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()

    /**
     * Presses the connect button. With [consent] the system first asks for VPN consent
     * (VpnService.prepare gives its intent) and the user grants it; else it was given before.
     */
    fun pressConnect(consent: Boolean = false) {
        // A null prepare result means consent was given before.
        ShadowVpnService.setPrepareResult(if (consent) Intent("android.net.vpn.CONSENT") else null)
        fragment.viewBinding.btnMain.performClick()
        // Runs the click's posted work, so the consent request has been started when it is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle()
        if (consent) {
            val asked = shadowOf(activity).nextStartedActivityForResult
            // Cleared before the result arrives, so a prepare call made on the result finds
            // consent given.
            ShadowVpnService.setPrepareResult(null)
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        }
        // Builds the services the connect started.
        services.pump()
    }

    /** Connects from Home and waits for CONNECTED. */
    fun connect(consent: Boolean = false) {
        pressConnect(consent)
        services.await("CONNECTED") { VpnStatus2.isConnected() }
    }

    /** Presses the button again while connected and waits until the tunnel service has stopped. */
    fun disconnect() {
        // No idle here: await's pump runs the main looper.
        fragment.viewBinding.btnMain.performClick()
        services.await("the tunnel service to stop") { services.get<OpenSSHService>() == null }
    }

    /**
     * A test's cleanup: stops a tunnel that still runs, destroys the services left and closes the
     * screen (its view model stops hearing the tunnel state, which later tests change).
     */
    fun close() {
        if (services.get<OpenSSHService>() != null) TunnelManagerHelper.stopTunnel(activity)
        // Shorter waits, and a timeout does not stop the rest of the cleanup.
        runCatching { services.await("the tunnel service to stop", 5000) { services.get<OpenSSHService>() == null } }
        // The tunnel's stop reports DISCONNECTED a second later: it must not land in the next test
        runCatching { services.await("DISCONNECTED", 5000) { !VpnStatus2.isTunnelActive() } }
        services.stopAll()
        // A test may have destroyed the activity already.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }
}
