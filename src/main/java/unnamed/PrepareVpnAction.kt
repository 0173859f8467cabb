/*
 * Asks for VPN consent by passing the intent from VpnService.prepare to the fragment's consent
 * launcher.
 */
package unnamed

import android.net.VpnService
import com.welrovio.cloakme.presentation.home.HomeFragment
import kotlin.jvm.internal.Lambda

class PrepareVpnAction(val fragment: HomeFragment) : Lambda<Unit>(0), Function0<Unit> {
override fun invoke() {
    val intent = VpnService.prepare(fragment.requireActivity())
    fragment.vpnConsentLauncher.launch(intent)
}
}
