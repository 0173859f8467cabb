/*
 * Logs the user out from the home screen by wiping stored preferences and the cached
 * configuration, keeping the user time value across the wipe, resetting VPN status, and then
 * relaunching the starting screen while finishing the current one.
 */
package unnamed

import android.content.Intent

import com.welrovio.cloakme.presentation.StartingActivity
import com.welrovio.cloakme.presentation.home.HomeFragment
import com.welrovio.cloakme.util.ConfigUtil
import com.welrovio.vpn_status.VpnStatus2

import kotlin.jvm.internal.Lambda

/**
 * Clears the saved preferences and cached configuration, then restarts from [StartingActivity].
 */
class HomeLogoutAction(val fragment: HomeFragment) : Lambda<Any>(0), Callback {
    override fun invoke(): Any {
        // Read before clearAll so the value survives the wipe; a value of 0 is treated as unset
        // and is not written back.
        val userTime = fragment.userTime
        fragment.kvPreferences.clearAll()
        // When configUtil is null, only the preferences are cleared and the cached JSON fields
        // stay as they were.
        val configUtil: ConfigUtil? = fragment.configUtil
        if (configUtil != null) {
            configUtil.configJson = null
            configUtil.serversJson = null
            configUtil.optionsJson = null
            configUtil.customOptionsJson = null
            configUtil.clearLists()
        }
        if (userTime != 0L) {
            fragment.setUserTime(userTime)
        }
        VpnStatus2.reset()
        // The new screen is started before this activity is finished, so the task still has a
        // screen to show.
        val intent = Intent(fragment.requireContext(), StartingActivity::class.java)
        fragment.startActivity(intent)
        fragment.requireActivity().finish()
        return Unit
    }
}
