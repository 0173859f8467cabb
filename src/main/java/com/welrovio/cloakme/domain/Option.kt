package com.welrovio.cloakme.domain

/**
 * A connection option ("tweak"): the method and what it sends. Read and written by Gson under these
 * field names; sni is SNI under the name that ConfigUtil reads.
 */
data class Option(
    val method: String = "",
    val name: String = "",
    val info: String = "",
    val payload: String = "",
    val SNI: String = "",
    val icon: String = "",
    val proxy: String = "",
    val proxyPort: Int = 0
) {
    /**
     * This is a getter with no backing field. Gson maps only fields, so it adds no JSON key.
     */
    val sni: String get() = SNI
}
