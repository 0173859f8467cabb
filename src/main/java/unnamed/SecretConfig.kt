package unnamed

import android.os.Bundle
import android.os.ParcelFileDescriptor

/**
 * What the VPN side is given to start with: an interface already open (null: build one), the
 * connection (the profile bundle with the SOCKS server under "socksServer"), the routes as CIDR
 * texts, which tun2socks to use, the MTU, and the texts that the log must not show (secrets).
 */
class SecretConfig(
    @JvmField val vpnInterfaceFileDescriptor: ParcelFileDescriptor?,
    @JvmField val connectionInfo: Bundle,
    @JvmField val routes: List<String>,
    @JvmField val wrapWithHevSocks: Boolean,
    @JvmField val mtu: Int,
    @JvmField val secrets: List<String>
)
