package unnamed

import android.net.VpnService
import com.welrovio.cloakme.presentation.home.HomeFragment

class PrepareVpnAction(val fragment: HomeFragment) : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {
override fun invoke() {
    // VpnService.prepare returns null once VPN consent has already been given.
    val intent = VpnService.prepare(fragment.requireActivity())
    fragment.vpnConsentLauncher.launch(intent)
}
}
