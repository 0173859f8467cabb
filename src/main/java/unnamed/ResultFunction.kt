package unnamed

/**
 * Has no members; R only carries the result type for typing.
 */
interface ResultFunction<R>
