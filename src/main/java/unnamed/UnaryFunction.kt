package unnamed

/**
 * A function of one parameter that returns R.
 */
typealias UnaryFunction<P1, R> = (P1) -> R
