package unnamed

// The app's pair under its several names. One value travels under all of them (PingCoroutine
// writes KeyValuePair into ServerAdapter's ValuePair cache, CustomActivity hands HostPort lists to
// it), so each is kotlin.Pair, and each caller's property names read its two halves.

typealias KeyValuePair<A, B> = Pair<A, B>
typealias ValuePair<A, B> = Pair<A, B>
typealias HostPort = Pair<String, Int>

val <A, B> Pair<A, B>.key: A get() = first
val <A, B> Pair<A, B>.value: B get() = second
val <A, B> Pair<A, B>.host: A get() = first
val <A, B> Pair<A, B>.port: B get() = second
