package unnamed

/**
 * A function of one parameter that returns R.
 */
public fun interface UnaryFunction<in P1, out R> : ResultFunction<R> {
    public operator fun invoke(p1: P1): R
}
