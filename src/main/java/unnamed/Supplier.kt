package unnamed

/**
 * Zero-argument function that also offers its value through get().
 */
interface Supplier<V> : ZeroArgFunction<V>, Getter<V> {
    fun get(): V
}
