package unnamed

/**
 * A function of seven parameters; only the result type R is passed on to Function.
 */
interface Invocable7<P1, P2, P3, P4, P5, P6, P7, R> : Function<R>
