package unnamed

/**
 * Function which takes six arguments and returns a result
 */
interface SixArgFunction<P1, P2, P3, P4,P5,P6,  R>: Function<R>
