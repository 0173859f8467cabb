package com.welrovio.cloakme.domain

/**
 * A server of the config (the resources' "Servers" array or the customServer file), read and
 * written by Gson under these field names. The lower-case properties are the same values under the
 * names that ConfigUtil reads.
 */
data class Server(
    val flag: String = "",
    val name: String = "",
    val info: String = "",
    val host: String = "",
    val WSHost: String = "",
    val SSH: Int = 0,
    val dropbear: Int = 0,
    val proxy: Int = 0,
    val SSL: Int = 0,
    val WS: Int = 0,
    val WSS: Int = 0,
    val badVPN: Int = 7300,
    val NS: String = "",
    val pubKey: String = "",
    val DNS: String = "",
    val NSRes: Int = 0,
    val username: String = "",
    val password: String = ""
) {
    /**
     * These getters have no backing fields. Gson neither writes nor expects these names, so the
     * JSON keeps only the upper-case keys.
     */
    val wsHost: String get() = WSHost
    val ssh: Int get() = SSH
    val ssl: Int get() = SSL
    val ws: Int get() = WS
    val wss: Int get() = WSS
    val ns: String get() = NS
    val dns: String get() = DNS
    val nsRes: Int get() = NSRes
}
