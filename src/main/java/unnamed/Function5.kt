package unnamed

/**
 * A function that takes 5 arguments.
 */
interface Function5<in P1, in P2, in P3, in P4, in P5, R> : Function<R>
