package unnamed

import android.content.Intent

import com.tencent.mmkv.MMKV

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
        val homeFragment = this.fragment
        // The user time is read before clearAll() so it can be put back afterwards. A value of 0
        // is not restored.
        val userTime = homeFragment.getUserTime()
        homeFragment.getKvPreferences().clearAll()
        // Clearing every cached field makes the next start reload configuration from scratch.
        val configUtil: ConfigUtil? = homeFragment.getConfigUtil()
        if (configUtil != null) {
            configUtil.configJson = null
            configUtil.serversJson = null
            configUtil.optionsJson = null
            configUtil.customOptionsJson = null
            configUtil.clearLists()
        }
        if (userTime != 0L) {
            homeFragment.setUserTime(userTime)
        }
        VpnStatus2.reset()
        val intent = Intent(homeFragment.requireContext(), StartingActivity::class.java)
        homeFragment.startActivity(intent)
        // Finishing the activity keeps the logged-out screen from staying on the back stack.
        homeFragment.requireActivity().finish()
        return Unit
    }
}

// Java-style getters of HomeFragment's properties, as called above.
fun HomeFragment.getUserTime(): Long = userTime
fun HomeFragment.getKvPreferences(): MMKV = kvPreferences
fun HomeFragment.getConfigUtil(): ConfigUtil? = configUtil
