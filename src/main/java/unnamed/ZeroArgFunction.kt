package unnamed

/**
 * A function with no parameters that returns R.
 */
typealias ZeroArgFunction<R> = () -> R
