package com.welrovio.openssh.tunnel.vpn

/** The state of the VPN side: [STOPPED], [STARTING] or [RUNNING]. */
object TunnelState {
    const val STOPPED = 0
    const val STARTING = 1
    const val RUNNING = 2

    @JvmField
    @Volatile
    var status = STOPPED
}
