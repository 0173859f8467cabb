package unnamed

/** The level of the tunnel's connection state, as VpnStatus2 reports it to its state listeners. */
enum class ConnectionLevel {
    /**
     * Adding or reordering these constants changes their ordinal values.
     */
    LEVEL_START,
    LEVEL_CONNECTING,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT
}
