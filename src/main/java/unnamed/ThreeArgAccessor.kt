package unnamed

/**
 * Reads a value from two receivers, D and E, with access to the delegate behind it.
 */
public interface ThreeArgAccessor<D, E, V> : Getter<V>, BinaryFunction<D, E, V> {

    public fun delegateValue(): Any?
}
