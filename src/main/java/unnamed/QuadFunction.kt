/*
 * Marks a function type taking four parameters and returning R.
 */
package unnamed

public interface QuadFunction<in P1, in P2, in P3, in P4, out R> : Function<R>
