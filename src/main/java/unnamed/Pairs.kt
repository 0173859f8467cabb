package unnamed

/** A server's host and port, as the server list pings them. */
typealias HostPort = Pair<String, Int>

/**
 * These apply to every Pair, not only HostPort: host is first, port is second.
 */
val <A, B> Pair<A, B>.host: A get() = first
val <A, B> Pair<A, B>.port: B get() = second
