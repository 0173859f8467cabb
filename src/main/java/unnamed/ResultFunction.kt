package unnamed

/**
 * Has no members; R only carries the result type for typing.
 */
typealias ResultFunction<R> = Function<R>
